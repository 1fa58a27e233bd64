/*
 * Lets the user edit one title text, prefilled from the "title" intent extra, and returns the
 * edited text to the caller when the right title button is tapped.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class TitleActivity extends BaseActivity implements GlobalConstant {

	private ImageView ivBack;
	private TextView tvTitle, tvRight;

	private EditText  edTitle;
	private String title;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_title);
		// title stays null when the extra is absent, and in that case edTitle keeps its layout
		// content.
		title=getIntent().getStringExtra("title");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvRight = (TextView) findViewById(R.id.tvTitleRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("保存");
	
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("标题");
		edTitle=(EditText) findViewById(R.id.edTitle);
	     if(title!=null){
	    	 edTitle.setText(title);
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
		    // The current text, possibly empty, is returned under "title" with result code 2; the
		    // back button finishes without setting a result here.
		    Intent data=new Intent();
		    data.putExtra("title", edTitle.getText().toString());
			setResult(2, data);
			finish();
			
			break;
		default:
			break;
		}
	}
}
