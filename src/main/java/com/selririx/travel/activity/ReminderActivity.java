/*
 * Lets the user edit a tip text passed in by the caller and hands the edited text back. The
 * incoming text is read from the "tipsInfo" extra while the layout loads and is pre-filled into
 * the input when the views are bound. Tapping the title-bar save action returns the input under
 * "edTipsInfo" with result code 11.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class ReminderActivity extends BaseActivity implements GlobalConstant {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRight;
    private EditText edTipsInfo;
    private String tipsInfo;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_reminder);
        // Null when the caller sends no "tipsInfo" extra; the null check when the views are bound
        // then leaves the input empty.
        tipsInfo=getIntent().getStringExtra("tipsInfo");
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvRight = (TextView) findViewById(R.id.tvTitleRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("温馨提示");
        edTipsInfo = (EditText) findViewById(R.id.edTipsInfo);
        // Pre-filling only works if loadViewLayout has already read tipsInfo; otherwise the field
        // is still null here.
        if(tipsInfo!=null){
            edTipsInfo.setText(tipsInfo);
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.tvTitleRight:
                Intent intent = new Intent();
                intent.putExtra("edTipsInfo", edTipsInfo.getText().toString());
                // Callers must match on result code 11. Leaving through the back icon sets no
                // result, so the caller gets a cancelled result with no data.
                setResult(11, intent);
                finish();
                break;
        }

    }
}
