/*
 * Lets the user choose one of three refund policies, numbered 1 to 3, and shows three rule lines
 * for the chosen one. loadViewLayout reads the incoming "refundType" extra, findViewById draws the
 * matching selection, and each tap updates refundType and redraws it. Save returns refundType with
 * result code 10, and back closes the screen without a result.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class ChangeRulesActivity extends BaseActivity implements GlobalConstant {

	private ImageView ivBack, imgFlexible, imgModerate, imgStrict;
	private TextView tvTitle, tvRight, tvRule1, tvRule2, tvRule3;
	/**
	 * This holds the value that gets saved. It starts at 1 and takes the incoming type when one is
	 * passed, so saving without tapping an option returns the option shown as chosen.
	 */
	private Integer refundType = 1;
	/**
	 * The incoming type as it was received. It is only used to decide the initial display.
	 */
	private Integer refundTypeResult;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_changerules);
		// A missing extra gives 0. The layout then shows the flexible rule selected, which saving
		// returns.
		refundTypeResult = getIntent().getIntExtra("refundType", 0);
		// Any positive value is taken as it is, while the display branches below cover only 1 to
		// 3.
		if (refundTypeResult > 0) {
			refundType = refundTypeResult;
		}
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvRight = (TextView) findViewById(R.id.tvTitleRight);

		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("保存");

		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("退改规则");

		imgFlexible = (ImageView) findViewById(R.id.imgFlexible);
		imgModerate = (ImageView) findViewById(R.id.imgModerate);
		imgStrict = (ImageView) findViewById(R.id.imgStrict);

		tvRule1 = (TextView) findViewById(R.id.tvRule1);
		tvRule2 = (TextView) findViewById(R.id.tvRule2);
		tvRule3 = (TextView) findViewById(R.id.tvRule3);
		// 按传入的退改类型显示选中状态
		if (refundTypeResult == 1) {
			imgFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			imgModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));

			// Type 1 means a full refund more than one day before the trip starts, half between 12
			// hours and one day before, and none within 12 hours. Types 2 and 3 move these limits
			// to 3 days / 1 day and 5 days / 3 days.
			tvRule1.setText("行程开始前1天以上退订,退还已付费用的100%");
			tvRule2.setText("行程开始前12小时-1天退订,退还已付费用的50%");
			tvRule3.setText("行程开始前12小时以内退订,已付费用不予退还");
		} else if (refundTypeResult == 2) {
			imgFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			imgStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));

			tvRule1.setText("行程开始前3天以上退订,退还已付费用的100%");
			tvRule2.setText("行程开始前1天-3天退订,退还已付费用的50%");
			tvRule3.setText("行程开始前1天以内退订,已付费用不予退还");
		} else if (refundTypeResult == 3) {
			imgFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));

			tvRule1.setText("行程开始前5天以上退订,退还已付费用的100%");
			tvRule2.setText("行程开始前3天-5天退订,退还已付费用的50%");
			tvRule3.setText("行程开始前3天以内退订,已付费用不予退还");
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		imgFlexible.setOnClickListener(this);
		imgModerate.setOnClickListener(this);
		imgStrict.setOnClickListener(this);

	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.back_img:
			// Back finishes without setResult, so the caller receives no refund type.
			finish();
			break;
		case R.id.tvTitleRight:
			// 点击保存，返回所选的退改类型
			Intent data = new Intent();
			data.putExtra("refundType", refundType);
			// The caller has to check for result code 10, not RESULT_OK, to read the extra.
			setResult(10, data);
			finish();
			break;
		// 点击条件
		case R.id.imgFlexible:
			// Each option sets the same drawables and texts as the matching branch in
			// findViewById, so a change to one rule set has to be made in both places.
			refundType = 1;
			imgFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			imgModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));

			tvRule1.setText("行程开始前1天以上退订,退还已付费用的100%");
			tvRule2.setText("行程开始前12小时-1天退订,退还已付费用的50%");
			tvRule3.setText("行程开始前12小时以内退订,已付费用不予退还");
			break;
		case R.id.imgModerate:
			refundType = 2;
			imgFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			imgStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));

			tvRule1.setText("行程开始前3天以上退订,退还已付费用的100%");
			tvRule2.setText("行程开始前1天-3天退订,退还已付费用的50%");
			tvRule3.setText("行程开始前1天以内退订,已付费用不予退还");

			break;
		case R.id.imgStrict:
			refundType = 3;
			imgFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			imgStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));

			tvRule1.setText("行程开始前5天以上退订,退还已付费用的100%");
			tvRule2.setText("行程开始前3天-5天退订,退还已付费用的50%");
			tvRule3.setText("行程开始前3天以内退订,已付费用不予退还");

			break;
		default:
			break;
		}

	}
}
