/*
 * Acts as the entry screen. When Engine reports a stored login with auto-login on, loadViewLayout
 * goes straight to MainActivity and sets autoLogin; the remaining template steps then return
 * early, because no layout was loaded. Otherwise the screen prefills the last account and checks
 * the phone number, the password and the licence checkbox. It then posts the MD5 of the password
 * to common/userLogin. A returned User is written to both Engine and the "user_info" preferences
 * before MainActivity opens; any other result is shown as a toast.
 */
package com.selririx.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.parser.UserParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.MD5Util;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.vo.RequestVo;
import com.selririx.travel.vo.User;

import java.util.HashMap;

/**
 * 登录页面（启动页）：已登录且自动登录时直接进入主页，否则显示登录表单
 */
public class LoginActivity extends BaseActivity {

	private EditText ed_account;
	private EditText ed_pwd;
	private ImageView iv_clear_account;
	private ImageView iv_clear_pwd;
	private CheckBox check_agree_license;
	private Button btn_login;
	private TextView tv_to_resetpwd;
	private TextView tv_to_regist;
	private TextView login_txt;
	private Engine engine;
	private DestroyLoginBroadcast destroyLoginBroadcast;
	/** 已登录时直接进入主页，不显示表单 */
	private boolean autoLogin = false;

	@Override
	protected void loadViewLayout() {
		engine = Engine.getInstance();
		if (engine.isLogined(context) && engine.isAutoLogin(context)) {
			autoLogin = true;
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void findViewById() {
		if (autoLogin) {
			return;
		}
		ed_account = (EditText) findViewById(R.id.ed_account);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		iv_clear_account = (ImageView) findViewById(R.id.iv_clear_account);
		iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
		check_agree_license = (CheckBox) findViewById(R.id.check_agree_license);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_to_resetpwd = (TextView) findViewById(R.id.tv_to_resetpwd);
		tv_to_regist = (TextView) findViewById(R.id.tv_to_regist);
		login_txt = (TextView) findViewById(R.id.login_txt);
	}

	@Override
	protected void setListener() {
		if (autoLogin) {
			return;
		}
		iv_clear_account.setOnClickListener(this);
		iv_clear_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_to_resetpwd.setOnClickListener(this);
		tv_to_regist.setOnClickListener(this);
		login_txt.setOnClickListener(this);
		ed_account.addTextChangedListener(new ClearWatcher(iv_clear_account));
		ed_pwd.addTextChangedListener(new ClearWatcher(iv_clear_pwd));
	}

	@Override
	protected void processLogic() {
		if (autoLogin) {
			return;
		}
		// 上次登录或注册的账号
		String account = PreferenceUtil.getPrefString(context, "user_info",
				Context.MODE_PRIVATE, "user_account", "");
		// The empty default means nothing is prefilled on the first run.
		if (account != null && account.length() > 0) {
			ed_account.setText(account);
			ed_account.setSelection(account.length());
		}
		destroyLoginBroadcast = new DestroyLoginBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("show_destroy_login_activity");
		// Registered only on the form path; onDestroy unregisters only a non-null receiver, which
		// covers the autoLogin case.
		registerReceiver(destroyLoginBroadcast, filter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_clear_account:
			ed_account.setText("");
			break;
		case R.id.iv_clear_pwd:
			ed_pwd.setText("");
			break;
		case R.id.btn_login:
			String phoneNum = ed_account.getText().toString().trim();
			// Both fields are trimmed, so spaces around the password are not part of what is
			// hashed.
			String pwd = ed_pwd.getText().toString().trim();
			if (phoneNum.equals("")) {
				CommUtil.showToastMessage(context,
						getString(R.string.please_input_phone));
				return;
			}
			if (pwd.equals("")) {
				CommUtil.showToastMessage(context, "密码不能为空");
				return;
			}
			// Checked last, so the empty-field messages come before the licence prompt.
			if (!check_agree_license.isChecked()) {
				CommUtil.showToastMessage(context, "请先阅读并同意使用协议");
				return;
			}
			// Only the hash is sent, and after a successful login the same hash is stored as
			// user_pwd.
			userLogin(phoneNum, MD5Util.getMD5(pwd));
			break;
		case R.id.tv_to_resetpwd:
			startActivity(new Intent(this, ResetPwdActivity.class));
			break;
		case R.id.tv_to_regist:
			startActivity(new Intent(this, ConventionActivity.class));
			break;
		case R.id.login_txt:
			// 查看使用协议，同意后勾选
			RegLicenseActivity.startRegLicenseActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 * action：common/userLogin
	 */
	private void userLogin(final String phoneNum, final String pwd) {
		showProgressDialog("正在登录...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/userLogin";
		vo.context = context;
		vo.jsonParser = new UserParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phoneNum);
		vo.requestDataMap.put("password", pwd);
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				// Success is recognized by type, meaning UserParser produced a User. Any other
				// non-null result is shown through its toString as the server's message.
				if (serverResult instanceof User) {
					User userinfo = (User) serverResult;
					// 保存当前用户ID
					engine.setUserId(context, userinfo.getUserId());
					PreferenceUtil.setPrefString(context, "user_info",
							Context.MODE_PRIVATE, "user_pwd", pwd); // 记住户密码
					// The key is the phone number itself, and the value is that account's
					// getInited value.
					PreferenceUtil.setPrefInt(context, "user_info",
							Context.MODE_PRIVATE, phoneNum, userinfo.getInited());
					// 保存用户基本信息
					PreferenceUtil.setPrefString(context, "user_info",
							Context.MODE_PRIVATE, "user_name", userinfo.getNickName());
					PreferenceUtil.setPrefString(context, "user_info",
							Context.MODE_PRIVATE, "user_account", phoneNum);
					PreferenceUtil.setPrefString(context, "user_info",
							Context.MODE_PRIVATE, "user_headimg", userinfo.getHeadImg());
					PreferenceUtil.setPrefString(context, "user_info",
							Context.MODE_PRIVATE, "user_id", userinfo.getUserId());
					engine.setNickname(context, userinfo.getNickName());
					// 保存用户一些基本信息
					engine.setLoginToken(context, userinfo.getToken(),
							userinfo.getTokenExpires());
					engine.setUserType(context, userinfo.getUserType());
					// Turning auto-login on is what lets the next launch skip this form.
					engine.setAutoLogin(context, true);
					PreferenceUtil.setPrefString(context, "user_info",
							Context.MODE_PRIVATE, "is_login", "");
					// 被挤下线时主页仍在，重新打开
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().finish();
					}
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				} else {
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}

			@Override
			public void processView() {
				// A network failure only closes the dialog here, because BaseActivity has already
				// shown the error toast.
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any result carrying RegLicenseActivity.kAgreeLicense
		// ticks the box, whatever the request code.
		if (resultCode == RegLicenseActivity.kAgreeLicense) {
			check_agree_license.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (destroyLoginBroadcast != null) {
			unregisterReceiver(destroyLoginBroadcast);
		}
	}

	/**
	 * 输入框有内容时显示清除按钮
	 */
	private class ClearWatcher implements TextWatcher {
		private ImageView clearView;

		ClearWatcher(ImageView clearView) {
			this.clearView = clearView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE keeps the button's space, so the field width does not change as text
			// appears or is cleared.
			clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 注册成功后关闭登录页
	 */
	class DestroyLoginBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("show_destroy_login_activity".equals(intent.getAction())) {
				finish();
			}
		}
	}
}
