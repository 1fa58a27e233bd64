/*
 * Shows the installed app's version and checks it against version info from the server to decide
 * what the update row does. loadViewLayout runs the steps in order: it binds the views, shows a
 * badge when a stored "last version" is higher than the installed one, reads the installed version
 * code with getAppMsg, and then requests the server info with getVersionInfo. The callback of that
 * request sets action, log and downloadUrl. onClick reads these fields, so the update row does
 * nothing until a newer version has been reported. A forced update opens showUpdateOrExitDialog,
 * and an optional update uses FileUtil's dialog.
 */
package com.selririx.travel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.App;
import com.selririx.travel.parser.AppParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.FileUtil;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;

/**
 * 关于我们 版本号
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener,
		GlobalConstant {
	private TextView title_tv;
	private ImageView ivBack;
	private TextView tvLicense;
	private RelativeLayout rlUpdata;
	private ImageView badge_toast;
	Engine engine;
	/**
	 * Installed version code, set by getAppMsg; it stays 0 if the package lookup fails.
	 */
	private int cVersionCode;
	private TextView versionName;
	private TextView tvToast;
	private Dialog dialogUpdata;
	private String log;
	public static final String ACTION_EIXT_APP = "action_exit_ap";

	/**
	 * Marker stored in action when the installed version is below the server's minimum, so the
	 * user must update or leave.
	 */
	private String UPDATE_OR_EXIT = "update_or_exit";
	/**
	 * Marker stored in action when a newer version exists but the installed one is still allowed.
	 */
	private String UPDATE_OR_UNDO = "update_or_undo";

	private String action;
	private String downloadUrl;

	private void getVersionInfo() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/getVersionInfo";
		vo.context = this;
		vo.jsonParser = new AppParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Request parameter "type" is sent as "0".
		vo.requestDataMap.put("type", "0");
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof App) {
					App app = (App) serverResult;
					log = app.getLog();
					// Both version fields arrive as strings and are trimmed before parsing; a
					// value that is not numeric makes Integer.parseInt throw
					// NumberFormatException.
					int versionCode = Integer.parseInt(app.getVersionCode()
							.trim());
					int minVersionCode = Integer.parseInt(app
							.getMinVersionCode().trim());
					downloadUrl = app.getDownLoadUrl();
					// Examples: installed 5 and minimum 6 gives UPDATE_OR_EXIT. Installed 5,
					// latest 7 and minimum 3 gives UPDATE_OR_UNDO. Installed 7 and latest 7 falls
					// to the "latest" text, and action stays null.
					if (cVersionCode < minVersionCode) {
						action = UPDATE_OR_EXIT;
						tvToast.setText(R.string.has_new_publish);
						rlUpdata.setOnClickListener(AboutUsActivity.this);
					} else if (versionCode > cVersionCode
							&& cVersionCode >= minVersionCode) {
						action = UPDATE_OR_UNDO;
						tvToast.setText(R.string.has_new_publish);
						rlUpdata.setOnClickListener(AboutUsActivity.this);
					} else {
						tvToast.setText(R.string.last_publish);
					}
				} else {
					// Any result that is not an App is shown to the user as its string form.
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}

	@Override
	protected void findViewById() {

	}

	public void getAppMsg() {
		String pkName = getPackageName();
		String versionName = "";
		PackageManager pm = getPackageManager();
		try {
			versionName = pm.getPackageInfo(pkName, 0).versionName;
			// Fills cVersionCode, which the version comparison in getVersionInfo's callback relies
			// on, so this method must run before that callback.
			cVersionCode = pm.getPackageInfo(pkName, 0).versionCode;

			this.versionName.setText("嘟嘟驾到 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update:
			// action is null until the server reports a newer version, so a tap before then, or
			// when already up to date, is ignored.
			if (action != null && !action.equals("")) {
				if (action.equals(UPDATE_OR_EXIT)) {
					showUpdateOrExitDialog(log, downloadUrl);
				} else if (action.equals(UPDATE_OR_UNDO)) {
					FileUtil fileUtil = new FileUtil();
					fileUtil.showUpdateDialog(this, log, downloadUrl);
				}
			}
			break;
		case R.id.tvLicense:
			startActivity(new Intent(AboutUsActivity.this,
					RegLicenseActivity.class));
			break;

		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about_us);
		engine = Engine.getInstance();
		initView();
		// Reads the stored last version from the "user_info" preferences, defaulting to 0, and
		// compares it with the installed code to decide whether to show the badge.
		int lastVersion = PreferenceUtil.getPrefInt(this, "user_info", MODE_PRIVATE, Constant.LAST_VERSION, 0);
		int currentVersion = CommUtil.getVersionCode(this, "com.selririx.travel");
		if (lastVersion > currentVersion) {
			// 意味着有新的版本
			badge_toast.setVisibility(View.VISIBLE);
		}
		getAppMsg();
		getVersionInfo();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}

	private void initView() {
		versionName = (TextView) findViewById(R.id.tv_version_name);
		tvToast = (TextView) findViewById(R.id.tvToast);
		rlUpdata = (RelativeLayout) findViewById(R.id.rl_update);
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.about_us);

		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		tvLicense = (TextView) findViewById(R.id.tvLicense);
		tvLicense.setOnClickListener(this);

		badge_toast = (ImageView) findViewById(R.id.badge_toast);
		rlUpdata.setOnClickListener(this);
	}

	/**
	 * 显示必须更新的Dialog,可选择更新或退出应用
	 * 
	 * @param log
	 * 
	 * @param loadUrl
	 * 
	 */
	public Dialog showUpdateOrExitDialog(String log, String loadUrl) {
		// 保存下载地址
		downloadUrl = loadUrl;

		// 没有sd卡
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Without mounted external storage no dialog is built, and the caller receives null.
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG)
					.show();
			return null;
		} else {
			/********
			 * 提示更新版本的Dialog
			 */
			// 更新提示布局
			View Layout = LayoutInflater.from(context).inflate(
					R.layout.layout_dialog_appupdate, null);
			// 创建Dialog
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			// Touching outside does not close the dialog, so the user has to pick one of its two
			// buttons.
			dialogUpdata.setCanceledOnTouchOutside(false);
			dialogUpdata.show();

			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			btnMakeSure.setText(context.getResources().getString(
					R.string.update_app));
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			btnCancle.setText(context.getResources()
					.getString(R.string.eixt_app));
			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
			tv.setText(log);

			btnMakeSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String action = "com.selririx.travel.service.updateApp";

					Intent itent = new Intent(action);
					itent.putExtra("appUrl", downloadUrl);
					// Setting the package keeps the service intent inside this app; the download
					// URL goes in the "appUrl" extra.
					itent.setPackage(context.getPackageName());

					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});
			btnCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
					if (MainActivity.getInstance() != null) {
						// Asks MainActivity to tear itself down together with this activity before
						// this one finishes, so the app exits.
						MainActivity.getInstance().destorySelf(true,
								AboutUsActivity.this);
					}
					finish();

					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
				}
			});
			return dialogUpdata;

		}

	}

}
