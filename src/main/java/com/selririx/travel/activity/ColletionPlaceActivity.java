/*
 * Edits a group trip's head count, meeting city and meeting address, then returns all three to the
 * caller. Values passed in the person, city and departPlace extras prefill the screen. The number
 * and city rows open SelectNumberActivity (request 100) and ChoiceCityActivity (request 10), and
 * onActivityResult copies their num and cityName extras into the fields. Save returns the shown
 * texts with result code 12.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class ColletionPlaceActivity extends BaseActivity implements GlobalConstant{
  private ImageView ivBack;
  private TextView tvTitle,tvRight;
  private RelativeLayout rl_select_number,rl_select_city;
  private TextView tvNum,tvCity;
  private EditText edAddress;
  private int person;
  private String city,departPlace;

	@Override
	protected void loadViewLayout() {
	  setContentView(R.layout.activity_colletion_place);
	  // A missing person extra gives 0, which findViewById treats as no count and leaves tvNum
	  // unset.
	  person= getIntent().getIntExtra("person", 0);
	  city= getIntent().getStringExtra("city");
	  departPlace= getIntent().getStringExtra("departPlace");
	}

	@Override
	protected void findViewById() {
	  ivBack=(ImageView) findViewById(R.id.back_img);
	  tvTitle=(TextView) findViewById(R.id.title_tv);
	  tvRight=(TextView) findViewById(R.id.tvTitleRight);
	  tvRight.setVisibility(View.VISIBLE);
	  tvRight.setText("保存");
	  ivBack.setVisibility(View.VISIBLE);
	  tvTitle.setText("数量限制及集合地点");
	  rl_select_number=(RelativeLayout) findViewById(R.id.rl_select_number);
	  rl_select_city=(RelativeLayout) findViewById(R.id.rl_select_city);
	  tvNum=(TextView) findViewById(R.id.tvNum);
	  tvCity=(TextView) findViewById(R.id.tvCity);
	  edAddress=(EditText) findViewById(R.id.edAddress);
	  // Only values that were passed in are written; the others keep the layout's text.
	  if(person!=0)tvNum.setText(person+"");
	  if(city!=null)tvCity.setText(city);
	  if(departPlace!=null)edAddress.setText(departPlace);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
	  ivBack.setOnClickListener(this);
	  tvRight.setOnClickListener(this);
	  rl_select_number.setOnClickListener(this);
	  rl_select_city.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
	  switch (view.getId()) {
	  case R.id.rl_select_number:
		  Intent intents=new Intent(this,SelectNumberActivity.class);
		  // Request code 100 is matched in onActivityResult to read the num extra.
		  startActivityForResult(intents, 100);
		break;
	  case R.id.rl_select_city:
		  intent=new Intent(this,ChoiceCityActivity.class);
		  // Request code 10 matches the result code ChoiceCityActivity sets, and its cityName
		  // extra is read on return.
		  startActivityForResult(intent, 10);
		break;
      case R.id.back_img:
		  finish();
		break;
	  case R.id.tvTitleRight:
		  // Sends the texts as shown, so num is a String, and it is empty if no count was ever
		  // set.
		  intent=new Intent();
		  intent.putExtra("num", tvNum.getText().toString());
		  intent.putExtra("cityName", tvCity.getText().toString());
		  intent.putExtra("edAddress", edAddress.getText().toString());
		  setResult(12, intent);
		  finish();
		break;
	  }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
		  // Either code matching is enough, so a result with code 10 or 100 is handled even if the
		  // request code differs.
		  if(resultCode==10||requestCode==10){
			String city= data.getStringExtra("cityName");
			tvCity.setText(city);
		  }
		  if(resultCode==100||requestCode==100){
			String num= data.getStringExtra("num");
			tvNum.setText(num);
		  }
		}
	}

}
