/*
 * Shows why the user's wallet is frozen, using the "reason" and "lockedTips" intent extras, and
 * offers a button that calls a fixed service number or goes back.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

/**
 * 锁定详情页面
 */
public class LockInfoDetailActivity extends BaseActivity implements GlobalConstant {
	private ImageView ivBack;
	private TextView tvTitle, tvReason, tvLockedTips;
	private Button btn_call;
	private String reason,lockedTips;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_lockinfodetail);

		// The extras are read here because findViewById, which runs later, already uses reason.
		reason = getIntent().getStringExtra("reason");
		lockedTips = getIntent().getStringExtra("lockedTips");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvReason = (TextView) findViewById(R.id.tvReason);
		tvLockedTips = (TextView) findViewById(R.id.tvLockedTips);
		btn_call = (Button) findViewById(R.id.btn_call);
		// The reason appears as hint text after a fixed label, and a null or empty reason leaves
		// only the label.
		if (reason != null && !reason.equals(""))
			tvReason.setHint("冻结钱包的原因：" + reason);
		else
			tvReason.setHint("冻结钱包的原因：");
		tvLockedTips.setText(lockedTips);
	}

	@Override
	protected void processLogic() {
		tvTitle.setText("详情");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		btn_call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.btn_call:
			String num = "4000000000";
			// ACTION_CALL dials right away instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
			startActivity(it);
			break;
		case R.id.back_img:
			finish();
			break;
		}
	}

}
