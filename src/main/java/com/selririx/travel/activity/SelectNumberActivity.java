/*
 * Lists the choices 1人 to MAX_NUMBER人 and returns the tapped row as a bare number string under
 * extra "num". Row p returns p + 1, so the third row returns "3". The result code is the literal
 * 100, not RESULT_OK, so callers must check for 100. Going back with the back image finishes
 * without setting a result.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.R;

import java.util.ArrayList;

/**
 * 选择人数：点选一行返回人数（extra "num"，纯数字）
 */
public class SelectNumberActivity extends BaseActivity {
	/** 可选的最大人数 */
	private static final int MAX_NUMBER = 10;
	private ImageView back_img;
	private TextView title_tv;
	private ListView selectNumberList;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_select_number);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("选择人数");
		selectNumberList = (ListView) findViewById(R.id.selectNumberList);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		selectNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("num", String.valueOf(position + 1));
				// Callers have to match this literal 100.
				setResult(100, data);
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
		ArrayList<String> numbers = new ArrayList<String>();
		for (int i = 1; i <= MAX_NUMBER; i++) {
			numbers.add(i + "人");
		}
		selectNumberList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, numbers));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
}
