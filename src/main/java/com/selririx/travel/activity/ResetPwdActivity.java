/*
 * Resets a forgotten password using an SMS verification code. Three text watchers set one validity
 * flag each, and the submit button is restyled when all three hold together. The get-code button
 * requests an SMS and starts a countdown that blocks resending. A broadcast receiver registered in
 * onCreate pulls a 6-digit code out of matching incoming SMS and posts it through the handler into
 * the code field. Submitting re-checks the input, sends the MD5-hashed password to the reset
 * endpoint and shows a result dialog; onDestroy unregisters the receiver.
 */
package com.selririx.travel.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    private Engine engine;
    private TextView title_tv;
    private EditText ed_verification_code;
    private EditText ed_pwd;
    private Button btn_verification_no;
    private ImageView back;
    private Dialog dlalog;
    private int leftTime;
    private Button btn_submit;
    private EditText ed_moble_no;
    private BroadcastReceiver smsReceiver;
    /**
     * Matches exactly six digits that have no digit directly before or after them. In "code
     * 123456." it finds 123456, but in a run of seven digits it finds nothing.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    private boolean hasGetCode = false;

    /**
     * These three flags are kept current by the text watchers below; booleanCanClick is always
     * their AND, recomputed in showBackGround.
     */
    private Boolean isMobileValid = false;
    private Boolean isCodeValid = false;
    private Boolean isPwdValid = false;
    private Boolean booleanCanClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity builds its UI here rather than in the empty template overrides, so views
        // exist before the receiver and watchers are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        initView();
        toRegistBoradCast();

        ed_moble_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the trimmed length is checked here; the leading "1" rule is applied later,
                // when the code is requested and again in retrievePasswd.
                if (null != s && s.toString().trim().length() == 11) {
                    isMobileValid = true;
                } else {
                    isMobileValid = false;
                }
                showBackGround();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters counts as a complete code, which matches the length of
                // codes the SMS pattern extracts.
                if (null != s && s.toString().trim().length() == 6) {
                    isCodeValid = true;
                } else {
                    isCodeValid = false;
                }
                showBackGround();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a lower bound is checked here; the 20-character upper limit is enforced on
                // submit, so a 25-character password still enables the button but is rejected when
                // tapped.
                if (null != s && s.toString().trim().length() >= 6) {
                    isPwdValid = true;
                } else {
                    isPwdValid = false;
                }

                showBackGround();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void doBack(View view) {
        finish();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
        title_tv.setText(R.string.reset_pwd);
        back = (ImageView) findViewById(R.id.back_img);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        btn_verification_no.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Remembers the last button state that was drawn, so the background is only swapped when the
     * combined validity actually changes.
     */
    boolean flagLast = false;

    void showBackGround() {
        booleanCanClick = isMobileValid && isCodeValid && isPwdValid;

        // Example: the third field becomes valid, so booleanCanClick turns true while flagLast is
        // still false. The active background is applied and flagLast becomes true, so later
        // keystrokes that keep everything valid redraw nothing.
        if (flagLast != booleanCanClick) {
            if (booleanCanClick) {
                btn_submit.setBackground(getResources().getDrawable(
                        R.drawable.common_sure_login_bg));
            } else {
                btn_submit.setBackground(getResources().getDrawable(
                        R.drawable.bg_btn_login_pressed));
            }
            flagLast = booleanCanClick;
        }
    }

    @Override
    protected void loadViewLayout() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verification_no:
                String phoneNum = ed_moble_no.getText().toString().trim();
                // After trim, isEmpty and equals("") test the same condition.
                if (phoneNum.isEmpty() || phoneNum.equals("")) {
                    CommUtil.showToastMessage(context, getString(R.string.please_input_phone));
                } else {
                    // Requires an 11-character number starting with "1" before any request is
                    // sent; "2123456789" or a 10-digit "1" number is rejected with a toast.
                    if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
                        CommUtil.showToastMessage(context, "手机号格式不正确");
                    } else {
                        this.sendSmsCodeForRetrievePass(phoneNum);
                    }
                }

                break;
            case R.id.btn_submit:
                // While the button is inactive, taps do nothing and show no message; the nested
                // checks below only give feedback once all three watchers report valid.
                if(booleanCanClick) {
                    String strMobleNo = ed_moble_no.getText().toString().trim();
                    if (strMobleNo == null || strMobleNo.equals("")) {
                        CommUtil.showToastMessage(this, getString(R.string.mobleno));
                    } else {
                        String strVerificationCode = ed_verification_code.getText().toString().trim();
                        if (strVerificationCode == null || strVerificationCode.equals("")) {
                            CommUtil.showToastMessage(this, getString(R.string.verification_code));
                        } else {
                            String strPwd = ed_pwd.getText().toString().trim();
                            if (strPwd == null || strPwd.equals("")) {
                                CommUtil.showToastMessage(this, "密码不能为空");
                            } else {
                                int lenPwd = strPwd.length();
                                // The accepted password length is 6 to 20 characters inclusive,
                                // counted after trimming.
                                if (lenPwd < 6 || lenPwd > 20) {
                                    CommUtil.showToastMessage(this, "密码长度不正确");
                                } else {
                                    retrievePasswd(strMobleNo, strPwd, strVerificationCode);
                                }
                            }
                        }
                    }
                }
                break;

            case R.id.back_img:
                finish();
                break;
        }

    }

    /**
     * Returns the first 6-digit run in the text as matched by patternCoder, or null for empty
     * input or no match. The pattern is recompiled on every call.
     */
    private String patternCode(String patternContent) {
        String result = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find()) {
                result = matcher.group();
            }
        }
        return result;
    }

    /**
     * Created on the main thread, so messages posted from the SMS receiver are handled on the UI
     * thread before the code field is touched. The same handler drives the resend countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hasGetCode = true;
                    String codeMsg = msg.getData().getString("messagecode");
                    ed_verification_code.setText(codeMsg);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 监听短信接收的广播
     */
    void toRegistBoradCast() {

        String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_ACTION);
        // The highest priority asks to be placed first among receivers of this ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);

        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null) {
                    return;
                }

                Bundle bundleMsg = intent.getExtras();
                if (bundleMsg == null) {
                    return;
                }
                // An SMS broadcast may carry several PDUs, one per message segment, and each is
                // parsed separately.
                if (bundleMsg.containsKey("pdus")) {
                    Object[] obj = (Object[]) bundleMsg.get("pdus");
                    if (obj != null) {
                        for (Object object : obj) {
                            byte[] pdu = (byte[]) object;
                            SmsMessage sms;

                            sms = SmsMessage.createFromPdu(pdu);
                            String message = sms.getMessageBody();

                            // 过滤自己的短信
                            if (!message.contains("晴空旅行")) {
                                // The first PDU whose body lacks the marker text ends the whole
                                // receive call, so later PDUs in the same broadcast are not
                                // examined.
                                return;
                            }

                            String from = sms.getOriginatingAddress();// 发送方的电话号
                            if (!TextUtils.isEmpty(from)) {
                                // A PDU with a sender and a 6-digit code posts message 1; if
                                // several PDUs match, each one overwrites the field in turn.
                                String code = patternCode(message);
                                if (!TextUtils.isEmpty(code)) {

                                    Message msg = new Message();
                                    msg.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("messagecode", code);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }
                            }

                        }
                    }
                }
            }
        };
        registerReceiver(smsReceiver, filter);

    }

    private void sendSmsCodeForRetrievePass(String phoneNum) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "common/sendSmsCodeForRetrievePass";
        requestVo.context = context;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("phoneNum", phoneNum);
        // Server errors come back as a non-Common result, and its toString text is shown directly
        // as the toast.
        super.getDataFromServer(requestVo, new DataCallback<Object>() {

            @Override
            public void processData(Object serverResult, boolean hasResult) {
                if(!(serverResult instanceof Common)) {
                    CommUtil.showToastMessage(context, serverResult.toString());
                }
                else {
                    btn_verification_no.setBackground(getResources().getDrawable(R.drawable.yz_no));
                    // Only a successful request starts the resend lock; a failed one leaves the
                    // button enabled for an immediate retry.
                    showButtonMessage(60);
                }
            }

            @Override
            public void processView() {

            }
        });
    }

    private void retrievePasswd(final String phoneNum, String password, String iphoneCode) {
        if (TextUtils.isEmpty(phoneNum)) {
            CommUtil.showToastMessage(context, "手机号不能为空");
            return;
        } else {
            // Repeats the 11-digit, leading-"1" phone rule so this method rejects bad numbers on
            // its own, without relying on the caller's checks.
            if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
                CommUtil.showToastMessage(context, "手机号不正确");
                return;
            }
        }

        // Returns quietly when validateInternet fails, before the progress dialog opens, so no
        // dialog is left open.
        if (!validateInternet()) {
            return;
        }

        showProgressDialog("正在重置密码....");
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/retrievePasswd";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("phoneNum", phoneNum);
        // Only the MD5 hash of the trimmed password is sent as newPass, never the plain text.
        vo.requestDataMap.put("newPass", MD5Util.getMD5(password));
        vo.requestDataMap.put("phoneCode", iphoneCode);

        super.getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object result, boolean flag) {
                // The dialog is closed in both callbacks, so it is dismissed whether the response
                // is parsed or processView runs.
                ResetPwdActivity.this.closeProgressDialog();
                if (result instanceof Common) {
                    dialogModifyPwd(getString(R.string.reset_success), true);
                } else {
                    // On failure the server message becomes the dialog button's label.
                    dialogModifyPwd(result.toString(), false);
                }
            }

            @Override
            public void processView() {
                ResetPwdActivity.this.closeProgressDialog();

            }
        });

    }

    /**
     * Shows a dialog whose only button carries the message text. Tapping it always closes the
     * dialog, and it also closes the activity only after a successful reset, so a failed attempt
     * keeps the entered data.
     */
    private void dialogModifyPwd(String msg, final boolean isResetCussess) {
        dlalog = new Dialog(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_modify_pwd, null);
        dlalog.setContentView(view);
        Button btnFinish = (Button) view.findViewById(R.id.btn_finish);
        btnFinish.setText(msg);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlalog != null) {
                    if (isResetCussess) {
                        dlalog.dismiss();
                        finish();
                    } else {
                        dlalog.dismiss();
                    }
                }
            }
        });
        dlalog.show();
    }

    /**
     * Shows a resend countdown on the get-code button, one step per second. Called with 60, the
     * first tick after one second shows 60 and then re-arms with 59, down to showing 1. The tick
     * that sees 0 re-enables the button, so it stays disabled for about 61 seconds.
     */
    private void showButtonMessage(int time) {
        leftTime = time;
        btn_verification_no.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (leftTime >= 1) {
                    btn_verification_no.setText(leftTime + "秒后可重发");
                    // leftTime is a field shared by every tick, so a second countdown started
                    // while one is running would reset it.
                    leftTime = leftTime - 1;
                    showButtonMessage(leftTime);
                } else {
                    btn_verification_no.setEnabled(true);
                    btn_verification_no.setText(getString(R.string.get_verification_no));
                    btn_verification_no.setBackground(getResources().getDrawable(R.drawable.yz_ok));
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        if(smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }
}
