/*
 * Shows a static detail page from the convention layout under a fixed title. It loads no data and
 * only wires the back image to finish.
 */
package com.selririx.travel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class ReleaseDetailActivity extends BaseActivity implements GlobalConstant{

	private ImageView ivBack;
	private TextView tvTitle;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_convention);

	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("详情");

	}

	/**
	 * Nothing to load: the page content comes entirely from the layout.
	 */
	@Override
	protected void processLogic() {
		

	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// Clicks on any other view are ignored.
		default:
			return;
		}

	}

}
