/*
 * Runs the first step of phone registration: it requests an SMS code for a mobile number, verifies
 * that code with a password against the server, then hands the data to RegistDetailActivity.
 * processLogic registers NormalBroadcast for incoming SMS and for a close request, and attaches
 * text watchers whose three flags drive setButtonBackGround. A tap on the code button calls
 * sendSmsCode, and its success starts a 60-second countdown in showButtonMessage. An arriving SMS
 * is scanned by patternCode and posted to handler, which fills the code field. The submit tap
 * checks the fields again and calls checkSmsCode with an MD5 hash of the password.
 */
package com.selririx.travel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.MD5Util;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class GetVerificationCodeActivity extends BaseActivity {

	private ImageView back_img;

	private TextView title_tv;

	private Button btn_verification_no;

	private EditText ed_verification_code;

	private EditText ed_pwd;

	private Button btn_submit;

	private TextView tvAgreement;

	private Intent getIntent;
	private EditText ed_moble_no;
    private EditText ed_invite;
	private Engine engine;
	private BroadcastReceiver smsReceiver;
	private IntentFilter filter;
	String smsAction = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Matches exactly six consecutive digits that do not touch other digits: "code 123456, valid"
	 * yields "123456", while "1234567" yields nothing.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	/**
	 * Seconds left on the resend countdown, decremented once per tick in showButtonMessage.
	 */
	private int leftTime;
	private Boolean flagCode = false;
	private Boolean flagNum = false;
	private Boolean flagPwd = false;
	/**
	 * Records which background the submit button has now, so setButtonBackGround swaps drawables
	 * only when the combined flag state changes.
	 */
	private Boolean flagLast = false;

	private NormalBroadcast destroyLoginActivityBroadcast;

	/**
	 * When true, the next countdown tick drops leftTime to zero and ends the countdown.
	 */
	private Boolean booleanFinish = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getverification);
		getIntent = getIntent();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.regeist_str);
		btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
		ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_invite = (EditText) findViewById(R.id.invite_code_ed);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_verification_no:
			String phoneNum = ed_moble_no.getText().toString().trim();
			if (phoneNum.isEmpty() || phoneNum.equals("")) {
				CommUtil.showToastMessage(context,
						getString(R.string.please_input_phone));
				return;
			}
			// The trimmed number must begin with 1 and have exactly 11 characters before a code is
			// requested.
			if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
				CommUtil.showToastMessage(context, "手机号格式不正确");
				return;
			}
			filter = new IntentFilter(smsAction);
			filter.setPriority(Integer.MAX_VALUE);
			smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
				}
			};
			// The receiver registered here has an empty onReceive; the code autofill comes from
			// NormalBroadcast, which also listens for smsAction.
			registerReceiver(smsReceiver, filter);
			sendSmsCode(phoneNum);
			break;
		case R.id.btn_submit:
			String phone = ed_moble_no.getText().toString();
			// Submit is not gated by the flags; these checks run on every tap, and a short phone
			// number returns without any message.
			if (phone == null || phone.equals("") || phone.length() < 11) {
				return;
			}
			String smsCode = ed_verification_code.getText().toString().trim();
			if (smsCode == null) {
				return;
			}
			String pwd = ed_pwd.getText().toString().trim();
			if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
				CommUtil.showToastMessage(this, "请输入的密码为6-20位！");
				return;
			}
			// Only the MD5 hash of the password leaves this screen, both to the server and on to
			// RegistDetailActivity.
			checkSmsCode(phone, smsCode, MD5Util.getMD5(pwd));
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		if (destroyLoginActivityBroadcast == null) {
			destroyLoginActivityBroadcast = new NormalBroadcast();
		}
		filter = new IntentFilter();
		filter.addAction("show_destroy_login_activity");
		filter.addAction(smsAction);
		// One receiver handles both the SMS broadcast and the close request; onDestroy unregisters
		// it.
		registerReceiver(destroyLoginActivityBroadcast, filter);
		// 手机号码输入和的判断
		ed_moble_no.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				String str = s.toString();
				// flagNum checks only for 11 characters; the leading-1 rule is enforced when the
				// code button is tapped.
				if (str == null || s.equals("") || str.length() != 11) {
					flagNum = false;
				} else {
					flagNum = true;
				}
				setButtonBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 短信验证码 的判断
		ed_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The length is counted after trimming, so " 123456 " is accepted; an autofill
				// from SMS also fires this watcher.
				if (s == null || s == "" || s.toString().trim().length() != 6) {
					flagCode = false;
				} else {
					flagCode = true;
				}
				setButtonBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 密码的判断
		ed_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The same 6 to 20 trimmed-length rule that the submit tap checks again.
				if (s == null || s.toString().trim().length() < 6
						|| s.toString().trim().length() > 20) {
					flagPwd = false;
				} else {
					flagPwd = true;
				}
				setButtonBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// tvAgreement 协议
		String string = "点击[下一步]即代表你已经阅读并同意嘟嘟向导使用协议";
		final int len = string.length();
		SpannableStringBuilder builderstyle = new SpannableStringBuilder(string);
		builderstyle.clearSpans();
		MyClickableSpan clickspan = new MyClickableSpan(this, "软店用户使用协议");
		BackgroundColorSpan span = new BackgroundColorSpan(0);
		ForegroundColorSpan spanGreen = new ForegroundColorSpan(Color.RED);
		// len - 8 to len covers the last eight characters, the agreement title, which gets the red
		// colour and the click target; setMovementMethod is needed for taps to reach the span.
		builderstyle.setSpan(spanGreen, len - 8, len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builderstyle.setSpan(clickspan, len - 8, len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(builderstyle);
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private class MyClickableSpan extends ClickableSpan {
		private String str;
		private Context context;

		public MyClickableSpan(Context context, String str) {
			this.str = str;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			Intent intent  = new Intent(GetVerificationCodeActivity.this,RegLicenseActivity.class);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 设置无下划线
			ds.setColor(Color.parseColor("#FC7B7B")); // 设置字体颜色
		}
	}

	/**
	 * 按钮的颜色更改及判断
	 */
	private void setButtonBackGround() {
		// All three input flags true gives the ready drawable, and any false flag reverts to the
		// pressed one; flagLast makes each change apply once per transition.
		if (flagCode && flagNum && flagPwd) {
			if (!flagLast) {
				btn_submit.setBackground(getResources().getDrawable(
						R.drawable.bg_btn_login));
				flagLast = true;
			}
		} else {
			if (flagLast) {
				btn_submit.setBackground(getResources().getDrawable(
						R.drawable.bg_btn_login_pressed));
				flagLast = false;
			}
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_verification_no.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Schedules one tick per second by posting itself again: called with 60, the first tick a
	 * second later shows "60秒后可重发" and sets leftTime to 59, and so on until a tick sees 0 and
	 * enables the button again.
	 */
	private void showButtonMessage(int seconds) {
		this.leftTime = seconds;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (leftTime >= 1) {
					btn_verification_no.setText(leftTime + "秒后可重发");
					leftTime--;
					if (booleanFinish) {
						leftTime = 0;
					}
					showButtonMessage(leftTime);
				} else {
					btn_verification_no.setEnabled(true);
					btn_verification_no.setText(getString(R.string.get_verification_no));
					btn_verification_no.setBackgroundResource(R.drawable.yz_ok);
				}
			}
		}, 1000);
	}

	class NormalBroadcast extends BroadcastReceiver { // 短信
		@Override
		public void onReceive(Context context, Intent intent) {
			if (smsAction.equals(intent.getAction())) {
				if (intent == null)
					return;
				Bundle bundleMsg = intent.getExtras();
				if (bundleMsg == null || !bundleMsg.containsKey("pdus"))
					return;

				Object[] objs = (Object[]) bundleMsg.get("pdus");
				if (objs == null)
					return;

				// The first body without the fixed keyword stops the whole loop; only bodies from
				// a non-empty sender that contain a six-digit match are forwarded.
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					if (!message.contains("嘟嘟出游"))
						return;
					String from = sms.getOriginatingAddress();
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							Message msg = new Message();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("messagecode", code); // 保存code
							msg.setData(bundle);
							// The code is posted to handler as what 1 rather than set here, so the
							// EditText update runs on the handler's thread.
							handler.sendMessage(msg); // 自动填充验证码
						}
					}
				}
			}
			// This is checked separately from the SMS branch, so any sender of this action closes
			// the screen.
			if ("show_destroy_login_activity".equals(intent
					.getAction())) {
				finish();
			}
		}
	}

	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity; it acts only on what 1, putting the extracted code in the code field.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				String messagecode = bundle.getString("messagecode");
				ed_verification_code.setText(messagecode);
				break;
			}
		}
	};

	/**
	 * 匹配短信中间的6个数字（验证码）
	 */
	private String patternCode(String patternContent) {
		// Returns null for empty text or when no separate six-digit run exists, otherwise the
		// first match.
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher m = p.matcher(patternContent);
		if (m.find()) {
			return m.group();
		} else {
			return null;
		}
	}

	// **********************************发送验证码******************************
	private void sendSmsCode(final String phoneNum) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/sendSmsCode";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<>();
		vo.requestDataMap.put("phoneNum", phoneNum);
		// Any result that is not a Common is shown as a toast using its toString; only a Common
		// starts the countdown and switches the button to its waiting drawable.
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult,
					boolean hasResult) {
				if (!(serverResult instanceof Common)) {
					CommUtil.showToastMessage(context, serverResult.toString());
				} else {
					// 倒计时开始
					showButtonMessage(60);
					btn_verification_no.setBackgroundResource(R.drawable.yz_no);
				}
			}

			@Override
			public void processView() {

			}
		});
	}

	// **********************************检测验证码******************************
	private void checkSmsCode(final String phoneNum, final String iphoneCode,
			final String password) {
		// The dialog is closed on both outcomes of processData and again in processView.
		showProgressDialog("检测验证码中...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/checkPhoneCode";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<>();
		vo.requestDataMap.put("phoneNum", phoneNum);
		vo.requestDataMap.put("iphoneCode", iphoneCode);
		vo.requestDataMap.put("password", password);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult,
					boolean hasResult) {
				if (!(serverResult instanceof Common)) {
					closeProgressDialog();
					CommUtil.showToastMessage(context, serverResult.toString());
				} else {
					closeProgressDialog();
					// 保存邀请码
					String inviteCode = ed_invite.getText().toString().trim();
					Intent detail = new Intent(GetVerificationCodeActivity.this,RegistDetailActivity.class);
					detail.putExtra("phoneNum", phoneNum);
					detail.putExtra("pwd", password);
					detail.putExtra("smsCode", iphoneCode);
					detail.putExtra("inviteCode", inviteCode);
					startActivity(detail);
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// smsReceiver exists only after a code has been requested, hence the null check before
		// unregistering.
		if (smsReceiver != null) { // 短信
			unregisterReceiver(smsReceiver);
		}
		if (destroyLoginActivityBroadcast != null) { // 销毁当前activity
			unregisterReceiver(destroyLoginActivityBroadcast);
		}

	}

}
