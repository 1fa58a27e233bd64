/*
 * Gives fragments a host context captured in onAttach, plus a single progress dialog and server
 * requests, both delegated to BaseActivity's static helpers. Subclasses must call super.onAttach
 * so that context is set before they show dialogs or send requests.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.selririx.travel.activity.BaseActivity;
import com.selririx.travel.vo.RequestVo;

/**
 * 类名：BaseFragment
 * 功能：Fragment 基类。context 为所在的 Activity（onAttach 时设置）；提供进度框和异步请求。
 */
public abstract class BaseFragment extends Fragment {

	protected Context context;
	protected Dialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Fragment 名称
	 */
	public abstract String getFragmentName();

	/**
	 * 显示进度框
	 */
	protected void showProgressDialog(String msg) {
		// Closing first keeps only one dialog open; the field is then replaced by the new dialog.
		closeProgressDialog();
		progressDialog = BaseActivity.showProgressDialog(context, msg);
	}

	/**
	 * 关闭进度框（没有进度框时不做任何事，可在任意线程调用）
	 */
	protected void closeProgressDialog() {
		// The field is read into a local so the check and the dismiss act on the same dialog.
		Dialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 在后台线程请求服务器，在主线程回调：有结果时 processData(结果, true)，
	 * 无网络或请求失败时提示并回调 processView()
	 */
	protected void getDataFromServer(RequestVo vo, DataCallback<Object> callBack) {
		BaseActivity.getDataFromServer(context, vo, callBack);
	}

	/**
	 * 请求回调
	 */
	public interface DataCallback<T> extends BaseActivity.DataCallback<T> {
	}
}
