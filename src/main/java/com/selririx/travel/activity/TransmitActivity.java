/*
 * Hosts a TransmitMainFragment in the center layout and exposes the message and conversation type
 * from the intent through getMessageInfo and getConverType. init reads both extras, then either
 * adds a new fragment or reuses the one the framework restored, and in both cases gives the
 * fragment a reference to this activity. A static instance, set on each resume and cleared on
 * destroy, gives other code access to the live activity, and Umeng analytics is told of each
 * resume and pause.
 */
package com.selririx.travel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.fragment.TransmitMainFragment;
import com.selririx.travel.model.MessageModel;
import com.umeng.analytics.MobclickAgent;

public class TransmitActivity extends FragmentActivity implements GlobalConstant, View.OnClickListener {
	private FragmentManager mFragmentManager;
	private TransmitMainFragment mTransmitMainFragment;
	private TextView title_tv, cancel_tv;
	/**
	 * Null before the first onResume and after onDestroy, so callers of getInstance must handle
	 * null.
	 */
	private static TransmitActivity instance = null;
	private MessageModel messageinfo = null;
	String ConverType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transmitactivity_main);
		init();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		instance = TransmitActivity.this;
		// Umeng analytics expects resume and pause to be reported in matching pairs, which this
		// method and onPause do.
		MobclickAgent.onResume(TransmitActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(TransmitActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	public static TransmitActivity getInstance() {
		return instance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_tv:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化视图
	 */
	private void init() {
		title_tv = (TextView) findViewById(R.id.title_tv);

		cancel_tv = (TextView) findViewById(R.id.cancle_tv);
		cancel_tv.setOnClickListener(this);
		messageinfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");
		// String.valueOf turns a missing extra into the text "null" instead of a null reference,
		// so ConverType is never null.
		ConverType = String.valueOf(getIntent().getSerializableExtra("ConverType"));
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		// After the activity is recreated Android has already restored the fragment: it is shown
		// and wired to this instance, and only a fresh instance adds one.
		mTransmitMainFragment = (TransmitMainFragment) mFragmentManager.findFragmentById(R.id.center_layout);
		if (mTransmitMainFragment == null) {
			mTransmitMainFragment = new TransmitMainFragment();
			mTransmitMainFragment.setTransmitActivity(this);
			transaction.add(R.id.center_layout, mTransmitMainFragment);
		} else {
			mTransmitMainFragment.setTransmitActivity(this);
			transaction.show(mTransmitMainFragment);
		}

		// commitAllowingStateLoss lets the commit go ahead even after state has been saved, though
		// the transaction may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}
	
	
	public MessageModel getMessageInfo(){
		return messageinfo;
	}
	
	public String getConverType(){
		return ConverType;
	}
}
