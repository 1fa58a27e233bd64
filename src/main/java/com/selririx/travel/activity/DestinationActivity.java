/*
 * Lets the user edit a destination and a distance, prefilled from the launching intent, and
 * returns both to the caller with setResult when the save text in the title bar is tapped.
 * BaseActivity drives the steps: loadViewLayout reads the extras, findViewById fills the fields,
 * and setListener sends both clicks to onClick.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.utils.CommUtil;

public class DestinationActivity extends BaseActivity implements
		GlobalConstant {

	private ImageView ivBack;

	private TextView tvTitle;

	private TextView tvRight;

	private EditText edDestination;

	private EditText edDistant;

	private String dest;

	private String distant;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_destination);
		dest = getIntent().getStringExtra("dest");
		// The incoming key is "distance", while the result uses "distant", so the two directions
		// use different keys.
		distant = getIntent().getStringExtra("distance");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvRight = (TextView) findViewById(R.id.tvTitleRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("保存");
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("目的地及距离");
		edDestination = (EditText) findViewById(R.id.edDestination);
		edDistant = (EditText) findViewById(R.id.edDistant);
        if(dest != null){
        	edDestination.setText(dest);
        }
        if(distant != null){
        	// Integer division, so an incoming "12500" shows as "12"; a value that is not a whole
        	// number makes Long.parseLong throw here.
        	edDistant.setText(Long.parseLong(distant)/1000+"");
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
			Intent data = new Intent();
			data.putExtra("destination", edDestination.getText().toString());
			//非空判断
			if(edDistant.getText().toString().equals("") || edDistant.getText().toString() == null ){
				CommUtil.showToastMessage(this, "目的地的距离不能为空");
				return;
			}else{
				//先转为long，再判断
				long distant = Long.parseLong(edDistant.getText().toString());
				// The cap is compared against the typed number as it stands, so 19999 passes and
				// 20000 is rejected.
				if(distant >= 20000L ){
					CommUtil.showToastMessage(this, "目的地的距离不能大于2万公里");
					return;
				}
			}
			data.putExtra("distant", edDistant.getText().toString());
			// Result code 1 carries the destination text and the distance text exactly as typed,
			// without the division applied on load.
			this.setResult(1, data);
			finish();
			break;
		default:
			break;
		}
	}

}
