/*
 * Renames a group the user belongs to. The group passed in under the "MyGroupsObj" extra supplies
 * the role, current title and id, and the title pre-fills the input. On submit, only role "3"
 * sends the rename request. A 200 ack returns the new name under "newName" with result code 11 and
 * closes the screen.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.MyGroupsObj;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;

/**
 * 保存组名
 */
public class SaveGroupNameActivity extends BaseActivity {
    ImageView back_img;
    TextView title_tv;
    Button submitBtn;
    EditText edit_name;
    String group_name, groupActor, groupId;
    MyGroupsObj groupsObj;
    // 用户登录用的Id
    private String userId;
    // 登录后用户的token
    private String token;
    private Engine engine;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_savegroupname);
        // The extra is required: a missing "MyGroupsObj" makes groupsObj null, and the getter
        // calls below then throw.
        groupsObj = (MyGroupsObj) getIntent().getSerializableExtra("MyGroupsObj");
        groupActor = groupsObj.getGroupActor();
        group_name = groupsObj.getGroupTitle();
        groupId = groupsObj.getGroupId();
    }

    @Override
    protected void findViewById() {
        back_img = (ImageView) findViewById(R.id.back_img);
        title_tv = (TextView) findViewById(R.id.title_tv);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        edit_name = (EditText) findViewById(R.id.edit_name);
        // group_name was read while the layout loaded, so the current title is shown ready to
        // edit.
        edit_name.setText(group_name);
    }

  //修改小组名
    public void modifyGroupName() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "user/modifyGroupName";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        // Credentials are added only when both are present; otherwise the request carries just the
        // name and group id.
        if (engine.getUserId(context) != null
                && engine.getToken(context) != null) {
            vo.requestDataMap.put("userId", engine.getUserId(context));
            vo.requestDataMap.put("token", engine.getToken(context));
        }
        vo.requestDataMap.put("newName", edit_name.getText().toString());
        vo.requestDataMap.put("groupId", groupId);
        getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object result, boolean hasResult) {
                closeProgressDialog();
                if (result instanceof String) {
                    CommUtil.showToastMessage(context, result.toString());
                } else {
                    Common mcommon = (Common) result;
                    if ("200".equals(mcommon.getAck())) {
                        CommUtil.showToastMessage(context, "保存成功");
                        //需给修改过小组的activity传值
                        Intent intent = new Intent();
                        // The name is read again from the input rather than taken from the
                        // request, so the caller receives the current input text.
                        intent.putExtra("newName", edit_name.getText().toString());
                        // Callers must match on result code 11 to pick up newName.
                        setResult(11, intent);
                        finish();
                    }
                }

            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.submitBtn:
                // Role "3" is the only role allowed to rename; any other value, including null,
                // shows a no-permission toast and sends nothing.
                if ("3".equals(groupActor)) {
                    modifyGroupName();
                } else {
                    CommUtil.showToastMessage(context, "没有权限");
                }

                break;
        }

    }

    @Override
    protected void processLogic() {
        // The engine is created here, so modifyGroupName only works once processLogic has run.
        engine = Engine.getInstance();
        userId = engine.getUserId(this);
        token = engine.getToken(this);
    }

    @Override
    protected void setListener() {
        back_img.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }
}
