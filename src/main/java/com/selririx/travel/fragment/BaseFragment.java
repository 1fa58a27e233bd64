package com.selririx.travel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.NetUtil;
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
		closeProgressDialog();
		progressDialog = new Dialog(context, R.style.Custom_Progress);
		progressDialog.setContentView(R.layout.layout_progress_dialog);
		((TextView) progressDialog.findViewById(R.id.message)).setText(msg);
		((ImageView) progressDialog.findViewById(R.id.spinnerImageView))
				.startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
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
	 * 在后台线程请求服务器，在主线程回调：有结果时 processData(结果, true)，
	 * 无网络或请求失败时提示并回调 processView()
	 */
	protected void getDataFromServer(final RequestVo vo, final DataCallback<Object> callBack) {
		final Context ctx = context;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = NetUtil.hasNetwork(ctx) ? NetUtil.post(vo, ctx) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.processData(result, true);
						} else {
							CommUtil.showToastIdMessage(ctx, R.string.net_error);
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
		void processData(T paramObject, boolean paramBoolean);

		void processView();
	}
}
