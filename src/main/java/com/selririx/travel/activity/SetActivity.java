/*
 * Settings screen that opens pages for the app's web listing, password change, about, registration
 * terms and the convention, clears the image disk cache, stores the notice switch and logs out.
 * findViewById shows the exit row only when Engine holds both a user id and a token. It labels the
 * about row as a test build when MyApplication.test is "1". processLogic shows the package's
 * version name and sets the switch from the "checked_notice" flag in the "switch" preferences,
 * which defaults to true, and onCheckedChanged writes each change back to that flag. The exit row
 * opens a dialog at the bottom of the screen. Its buttons are routed through this activity's own
 * onClick.
 */
package com.selririx.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.MyApplication;
import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.DialogUtils;
import com.selririx.travel.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity implements GlobalConstant,
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout rl_clear_cache, rl_msg_notice, rl_comment_us,
			rl_convention, rl_gongyue;
	private TextView tv_version;
	private ImageView ivBack;
	private TextView tvTitle;
	private RelativeLayout rlExit;
	private RelativeLayout rl_aboutus;
	private TextView tvAbout;
	private RelativeLayout rlModifyPwd;
	private CheckBox cbSound;
	/**
	 * Kept as a field so the later btnExit and btnCancle clicks in onClick can dismiss the dialog
	 * opened from the exit row. It stays null until that row is tapped.
	 */
	Dialog dialogExit;
	private ImageView badge_new_version;

	/**
	 * 加载布局文件
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_set);
	}

	/**
	 * 初始化各组件
	 */
	@Override
	protected void findViewById() {
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_comment_us = (RelativeLayout) findViewById(R.id.rl_comment_us);
		rl_convention = (RelativeLayout) findViewById(R.id.rl_convention);
		rl_gongyue = (RelativeLayout) findViewById(R.id.rl_gongyue);
		tv_version = (TextView) findViewById(R.id.tv_version);
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvAbout = (TextView) findViewById(R.id.tvAbout);

		rlExit = (RelativeLayout) findViewById(R.id.rl_exit);

		rlModifyPwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
		rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
		badge_new_version = (ImageView) findViewById(R.id.badge_new_version);
		cbSound = (CheckBox) findViewById(R.id.switch_sound);

		if (MyApplication.test.equals("1")) {
			tvAbout.setText("关于我们(测试版)");
		} else {
			tvAbout.setText("关于我们");
		}

		// The exit row is shown only when both values are non-null; otherwise it is gone and its
		// listener cannot be reached.
		if(Engine.getInstance().getUserId(this)!=null&&Engine.getInstance().getToken(this)!=null){
			rlExit.setVisibility(View.VISIBLE);
		}else{
			rlExit.setVisibility(View.GONE);
		}

	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.rl_comment_us:
			// 给我们点赞
			String url = "http://android.myapp.com/myapp/detail.htm?apkName=com.selririx.travel";
			// ACTION_VIEW hands the URL to whatever app handles it, so the page opens outside this
			// activity.
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.rl_modify_pwd:
			// 修改密码
			startActivity(new Intent(SetActivity.this, ResetPwdActivity.class));
			break;
		case R.id.rl_aboutus:
			Intent intentAbout = new Intent(SetActivity.this,
					AboutUsActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.rl_convention:
			// 会员注册协议
			Intent intentReg = new Intent(SetActivity.this,
					RegLicenseActivity.class);
			startActivity(intentReg);
			break;
		case R.id.rl_gongyue:
			// 一般公约
			Intent intentGongYue = new Intent(SetActivity.this,
					GongYueActivity.class);
			startActivity(intentGongYue);
			break;
		case R.id.rl_clear_cache:
			// doSure clears only ImageLoader's disk cache and shows a toast. doDismiss finishes
			// this settings screen.
			new DialogUtils().showDialog(this, "提示", "确认清理存吗？",
					new DialogUtils.DialogCallback() {

						@Override
						public void doSure() {
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.clearDiscCache();
							CommUtil.showToastMessage(SetActivity.this,
									"缓存已清理");
						}

						@Override
						public void doDismiss() {
							SetActivity.this.finish();
						}
					});
			break;
		case R.id.rl_exit:

			dialogExit = new Dialog(SetActivity.this, R.style.Custom_Progress);
			View viewDialog = LayoutInflater.from(SetActivity.this).inflate(
					R.layout.layout_pp_exit, null);
			dialogExit.setContentView(viewDialog);
			Button btnSure = (Button) viewDialog.findViewById(R.id.btnExit);
			Button btnCancle = (Button) viewDialog.findViewById(R.id.btnCancle);

			// Registering this activity lets the btnExit and btnCancle cases below handle the
			// dialog's buttons.
			btnSure.setOnClickListener(this);
			btnCancle.setOnClickListener(this);
			dialogExit.getWindow().setGravity(Gravity.BOTTOM);
			dialogExit.show();

			break;
		case R.id.btnCancle:
			if (dialogExit != null) {
				dialogExit.dismiss();
			}

			break;
		case R.id.btnExit:
			if (dialogExit != null) {
				dialogExit.dismiss();
			}
			// destorySelf is called only when a MainActivity instance exists. MainActivity is then
			// started again and the "flash_show_main" broadcast is sent.
			if(MainActivity.getInstance()!=null){
				MainActivity.getInstance().destorySelf(false, SetActivity.this);
			}
			startActivity(new Intent(SetActivity.this, MainActivity.class));
			sendBroadcast(new Intent("flash_show_main"));

			// 重新启动应用入口
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			// With FLAG_ACTIVITY_CLEAR_TOP, if the launch activity is already in the task, the
			// activities above it are closed before this screen finishes.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		}
	}

	/**
	 * 业务逻辑处理
	 */
	@Override
	protected void processLogic() {
		String pkName = this.getPackageName();

		PackageManager pm = this.getPackageManager();

		try {
			// The lookup uses this app's own package name. A NameNotFoundException is only logged
			// and leaves the version text unchanged.
			String strVName = pm.getPackageInfo(pkName, 0).versionName;
			int versionCode = pm.getPackageInfo(pkName, 0).versionCode;

			tv_version.setText(strVName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tvTitle.setText(getResources().getText(R.string.set));
		ivBack.setVisibility(View.VISIBLE);

		// The read defaults to true, so the switch shows as on until a value has been stored.
		boolean sPNotice = PreferenceUtil.getPrefBoolean(context, "switch",
				MODE_PRIVATE, "checked_notice", true);

		cbSound.setChecked(sPNotice);
	}

	/**
	 * 事件处理
	 */
	@Override
	protected void setListener() {
		rl_clear_cache.setOnClickListener(this);
		rl_convention.setOnClickListener(this);
		rl_comment_us.setOnClickListener(this);
		rl_gongyue.setOnClickListener(this);
		rlModifyPwd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlExit.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
		cbSound.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.switch_sound:
			// Both branches write the same key with the new checked state, so the stored flag
			// follows each change of the switch.
			if (isChecked) {
				// 提醒开启
				PreferenceUtil.setPrefBoolean(context, "switch", MODE_PRIVATE,
						"checked_notice", true);
			} else {
				// 提醒关闭
				PreferenceUtil.setPrefBoolean(context, "switch", MODE_PRIVATE,
						"checked_notice", false);
			}
			break;
		default:
			break;
		}
	}
}
