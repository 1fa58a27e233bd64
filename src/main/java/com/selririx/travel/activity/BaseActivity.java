/*
 * Fixes the setup order for every screen: onCreate sets context, then calls loadViewLayout,
 * findViewById, setListener and processLogic, so each step can use what the earlier ones set. It
 * keeps at most one progress dialog per activity in progressDialog. Server requests run on a new
 * background thread, and their outcome reaches a DataCallback on the main thread. The static
 * variants take an explicit Context so other classes can share them.
 */
package com.selririx.travel.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.NetUtil;
import com.selririx.travel.vo.RequestVo;

/**
 * 类名：BaseActivity
 * 功能：页面基类。onCreate 中依次调用 loadViewLayout（setContentView、读取参数）、findViewById、
 * setListener、processLogic；提供进度框和异步请求。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context context;
	protected Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the template steps, because all of them use context.
		context = this;
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	/**
	 * 加载布局，读取 Intent 参数
	 */
	protected abstract void loadViewLayout();

	/**
	 * 查找控件
	 */
	protected abstract void findViewById();

	/**
	 * 设置监听
	 */
	protected abstract void setListener();

	/**
	 * 业务逻辑
	 */
	protected abstract void processLogic();

	@Override
	public abstract void onClick(View v);

	/**
	 * 显示进度框
	 */
	protected void showProgressDialog(String msg) {
		// Dismisses any dialog still showing before the field is replaced, so repeated calls never
		// leave an earlier dialog on screen with no reference to it.
		closeProgressDialog();
		progressDialog = showProgressDialog(context, msg);
	}

	/**
	 * 显示进度框（BaseFragment 也用它）
	 */
	public static Dialog showProgressDialog(Context context, String msg) {
		Dialog progressDialog = new Dialog(context, R.style.Custom_Progress);
		progressDialog.setContentView(R.layout.layout_progress_dialog);
		((TextView) progressDialog.findViewById(R.id.message)).setText(msg);
		((ImageView) progressDialog.findViewById(R.id.spinnerImageView))
				.startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));
		// The back key can cancel the dialog, but a touch outside it does not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * 关闭进度框（没有进度框时不做任何事，可在任意线程调用）
	 */
	protected void closeProgressDialog() {
		Dialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 检查网络，无网络时提示并返回 false
	 */
	protected boolean validateInternet() {
		if (NetUtil.hasNetwork(context)) {
			return true;
		}
		CommUtil.showToastIdMessage(context, R.string.net_error);
		return false;
	}

	/**
	 * 在后台线程请求服务器，在主线程回调：有结果时 processData(结果, true)，
	 * 无网络或请求失败时提示并回调 processView()
	 */
	protected void getDataFromServer(RequestVo vo, DataCallback<Object> callBack) {
		getDataFromServer(context, vo, callBack);
	}

	/**
	 * 同上，BaseFragment 也用它
	 */
	public static void getDataFromServer(final Context context, final RequestVo vo,
			final DataCallback<Object> callBack) {
		// The handler is bound to the main looper, so the callback runs on the UI thread whichever
		// thread started the request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network check runs on the background thread. With no network the result is
				// null, which is handled the same way as a failed post.
				final Object result = NetUtil.hasNetwork(context) ? NetUtil.post(vo, context) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Any non-null result, including an error-message object, goes to
						// processData with hasResult always true. Only a null result leads to the
						// toast and processView.
						if (result != null) {
							callBack.processData(result, true);
						} else {
							CommUtil.showToastIdMessage(context, R.string.net_error);
							callBack.processView();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 请求回调
	 */
	public interface DataCallback<T> {
		void processData(T serverResult, boolean hasResult);

		void processView();
	}
}
