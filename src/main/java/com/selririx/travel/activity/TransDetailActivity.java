/*
 * Shows one withdrawal record, passed as a serializable "record" extra, on a read-only detail
 * screen. loadViewLayout reads the record, findViewById binds the views, and processLogic fills in
 * the status, amount, masked bank account, paid account and time from it.
 */
package com.selririx.travel.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.WithdrawRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransDetailActivity extends BaseActivity implements GlobalConstant {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvTradeName, tvTradeStatus, tvTradeMoney,
			tvTradeNames, tvTradeBank, tvTradeWallet, tvTradeTime;

	private WithdrawRecord record;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_transdetail);
		// The extra must be present, because the log line below calls toString on the record.
		record = (WithdrawRecord) getIntent().getSerializableExtra("record");
		Log.d("Result", "Result:" + record.toString());
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("交易详情");
		ivBack.setVisibility(View.VISIBLE);
		tvTradeName = (TextView) findViewById(R.id.tvTradeName);
		tvTradeStatus = (TextView) findViewById(R.id.tvTradeStatus);
		tvTradeMoney = (TextView) findViewById(R.id.tvTradeMoney);
		tvTradeNames = (TextView) findViewById(R.id.tvTradeNames);
		tvTradeBank = (TextView) findViewById(R.id.tvTradeBank);
		tvTradeWallet = (TextView) findViewById(R.id.tvTradeWallet);
		tvTradeTime = (TextView) findViewById(R.id.tvTradeTime);
		
	}
	
	

	@Override
	protected void processLogic() {
		tvTradeStatus.setText(record.getStatus());
		tvTradeMoney.setText("￥" + record.getMoney());
		// Only the last four characters of the account are shown: for "6222001234", len is 10 and
		// substring(6, 10) gives "1234". The account therefore needs at least four characters.
		int len = record.getBankAccount().length();
		tvTradeBank.setText(record.getBankName() + " " + "(" + record.getBankAccount().substring(len - 4, len) + ")");
		tvTradeWallet.setText(record.getPaidAccount());

		SimpleDateFormat sdf = null;
		if (sdf == null) {
			sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
		}
		// modifyTime is epoch seconds as text, scaled here to milliseconds; when it is null or
		// empty, the time view keeps its layout text.
		String time=record.getModifyTime();
		if(time!=null&&!time.isEmpty()){
			tvTradeTime.setText(sdf.format(new Date(Long.parseLong(time) * 1000)));
		}
		
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();

			break;

		default:
			break;
		}
	}

}
