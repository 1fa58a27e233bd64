/*
 * Shows the invite reward rules with values from the server. processLogic requests the invite
 * info, and the callback stores the parsed InviteInfo in a field. It then posts message 1 so the
 * handler fills the earn rate and note text views on the main thread.
 */
package com.selririx.travel.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.InviteInfo;
import com.selririx.travel.parser.InviteParser;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;

public class RewardRuleActivity extends BaseActivity {
	private TextView tv_title,tv_rate,tv_tip1;
	private ImageView iv_back;
	private Engine engine;
	private InviteInfo inviteInfo;
	/**
	 * Message 1 is only sent after inviteInfo has been assigned, so the handler can read it
	 * without a null check.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The earn rate is wrapped in an orange font tag and inserted as the format
				// argument, and Html.fromHtml renders the tag as colour. A rate of 5 becomes <font
				// color=#ff9c53>5%</font> inside the string.
				tv_rate.setText(Html.fromHtml(getString(R.string.invite_msg2, "<font color=#ff9c53>"+inviteInfo.getEarnRate()+"%</font>")));
				tv_tip1.setText(inviteInfo.getInviteNote());
				break;
			}
		}
	};
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_carward_rule);
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		iv_back = (ImageView) findViewById(R.id.back_img);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
		iv_back.setVisibility(View.VISIBLE);
		tv_title.setText("奖励规则");
		// The engine must be set before getInviteInfo runs, because that method reads userId and
		// token from it.
		engine = Engine.getInstance();
		getInviteInfo();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
	}
	private void getInviteInfo() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getInviteInfo";
		vo.context = context;
		vo.jsonParser = new InviteParser();
		vo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		// Credentials are sent only when both are present; otherwise the request goes out without
		// them.
		if (userId != null && token != null) {
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean hasResult) {
				// Any other result type, such as an error, is ignored, and the views keep their
				// layout defaults.
				if (result instanceof InviteInfo) {
					inviteInfo = (InviteInfo) result;
					mHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void processView() {

			}
		});
	}
}
