/*
 * Confirms that a withdrawal was submitted. It shows the bank name, card tail and amount passed in
 * by WithdrawCashActivity. Either of its buttons broadcasts "reflase_wallet" so that the
 * withdrawal form closes too, and then finishes this screen.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

/**
 * 提现activity
 * 
 */

public class WithdrawCommitActivity extends BaseActivity implements
		GlobalConstant {

	private ImageView ivBack;
	private Button btn_submit;
	private Engine engine;
	private TextView tvTitle, tvBank, tvMoney;
	private String banknum,bankname,money;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdrawcommit);
		engine = Engine.getInstance();
		// The extras come from WithdrawCashActivity; bankName is added there only when it is not
		// null.
		banknum=getIntent().getStringExtra("bankNum");
		bankname=getIntent().getStringExtra("bankName");
		money=getIntent().getStringExtra("money");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvBank = (TextView) findViewById(R.id.tvBank);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// A missing extra is shown as the text "null", since string concatenation turns null into
		// that.
		tvBank.setText(bankname+" "+banknum);
		tvMoney.setText("¥"+money);
	}


	@Override
	protected void processLogic() {
		tvTitle.setText("提现");
		ivBack.setVisibility(View.VISIBLE);
		btn_submit.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Sent before finish so that WithdrawCashActivity's receiver closes that screen as
			// well.
			sendBroadcast(new Intent("reflase_wallet"));
			finish();
			break;
		case R.id.back_img:
			sendBroadcast(new Intent("reflase_wallet"));
			finish();
			break;

		default:
			break;
		}
	}


}
