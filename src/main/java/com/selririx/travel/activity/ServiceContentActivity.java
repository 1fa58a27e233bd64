/*
 * Edits two texts, what a guide's fee covers and what it does not, plus a two-way choice of who
 * pays the guide's food, lodging and scenic-spot tickets, and returns all three to the caller.
 * loadViewLayout reads the earlier values from the extras feeIncluding, feeNotIncluding and
 * guideFeeDes, and findViewById uses them to fill the two text fields and mark the matching
 * choice. The two image buttons work as a radio pair: each tap swaps their backgrounds and sets
 * resion. Saving returns resion and both texts under "resion", "edCost" and "edNoCost" with result
 * code 9.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class ServiceContentActivity extends BaseActivity implements
		GlobalConstant {
	private ImageView ivBack;
	private TextView tvTitle, tvRight;

	private ImageView ziliImg;
	private ImageView ziliNoImg;
	private EditText edCost, edNoCost;
	private String feeIncluding;
	private String feeNotIncluding;
	private String guideFeeDes;
	/**
	 * Set by a tap on ziliImg or ziliNoImg, or by the guideFeeDes passed in; without either,
	 * saving returns this default.
	 */
	private String resion = "向导食宿、景区门票自理";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_service_content);
		// These must be read before findViewById runs, because it uses them to prefill the fields
		// and the choice.
		feeIncluding = getIntent().getStringExtra("feeIncluding");
		feeNotIncluding = getIntent().getStringExtra("feeNotIncluding");
		guideFeeDes = getIntent().getStringExtra("guideFeeDes");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) this.findViewById(R.id.back_img);
		tvTitle = (TextView) this.findViewById(R.id.title_tv);
		tvRight = (TextView) this.findViewById(R.id.tvTitleRight);

		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("保存");
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("服务内容费用说明");
		edCost = (EditText) findViewById(R.id.edCost);
		edNoCost = (EditText) findViewById(R.id.edNoCost);

		ziliImg = (ImageView) findViewById(R.id.ziliImg);
		ziliNoImg = (ImageView) findViewById(R.id.ziliNoImg);
		// A missing extra leaves the field as the layout defines it.
		if (feeIncluding != null) {
			edCost.setText(feeIncluding);
		}
		if (feeNotIncluding != null) {
			edNoCost.setText(feeNotIncluding);
		}

		// Only the two known strings change the choice; null or any other value keeps the layout's
		// backgrounds and the default resion. Only the second branch assigns resion, because the
		// first string already equals the default.
		if (guideFeeDes != null
				&& guideFeeDes.equals("向导食宿、景区门票自理")) {
			ziliImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn_c));
			ziliNoImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn));
		} else if (guideFeeDes != null
				&& guideFeeDes.equals("向导食宿、景区门票由游客承担")) {
			ziliImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn));
			ziliNoImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn_c));
			resion = guideFeeDes;
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		ziliImg.setOnClickListener(this);
		ziliNoImg.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			Intent intent = new Intent();
			intent.putExtra("resion", resion);
			// The texts are read at save time, so a cleared field returns an empty string.
			intent.putExtra("edCost", edCost.getText().toString());
			intent.putExtra("edNoCost", edNoCost.getText().toString());
			setResult(9, intent);
			finish();
			break;
		// unsubscribe_btn_c marks the chosen button and unsubscribe_btn marks the other, the same
		// pairing findViewById uses when it restores the choice.
		case R.id.ziliImg:
			resion = "向导食宿、景区门票自理";
			ziliImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn_c));
			ziliNoImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn));
			break;
		case R.id.ziliNoImg:
			ziliImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn));
			ziliNoImg.setBackground(getResources().getDrawable(
					R.drawable.unsubscribe_btn_c));
			resion = "向导食宿、景区门票由游客承担";
			break;
		}

	}

}
