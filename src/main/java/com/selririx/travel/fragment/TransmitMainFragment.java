/*
 * Hosts the forwarding screen's recent-contacts list. The hosting TransmitActivity is injected
 * through setTransmitActivity. Once the activity exists, the fragment either reuses the
 * TransmitRecContFragment the system restored into R.id.container or builds a new one. A new one
 * gets the message to forward and the original conversation type as arguments, under the keys
 * "messageinfo" and "ConverType".
 */
package com.selririx.travel.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selririx.travel.R;
import com.selririx.travel.activity.TransmitActivity;

/**
 * 转发：选择最近联系人（TransmitRecContFragment）
 */
public class TransmitMainFragment extends BaseFragment {

	private static final String TAG = TransmitMainFragment.class.getSimpleName();

	private TransmitActivity transmitActivity;
	private TransmitRecContFragment mRecContFragment;

	public void setTransmitActivity(TransmitActivity transmitActivity) {
		this.transmitActivity = transmitActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_transmitmain, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 页面重建后，系统已恢复最近联系人列表
		mRecContFragment = (TransmitRecContFragment) getFragmentManager().findFragmentById(R.id.container);
		// Only this fresh-start path reads transmitActivity, so setTransmitActivity must have been
		// called before onActivityCreated or the calls below hit a null reference.
		if (mRecContFragment == null) {
			// 最近联系人列表，带上要转发的消息和原会话类型
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageinfo", transmitActivity.getMessageInfo());
			bundle.putString("ConverType", transmitActivity.getConverType());
			mRecContFragment = new TransmitRecContFragment();
			mRecContFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.container, mRecContFragment);
			// Allowing state loss stops the commit from throwing when the host state is already
			// saved; in that case the add may not survive a restore.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
