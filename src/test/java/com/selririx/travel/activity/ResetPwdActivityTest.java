/*
 * Runs a password reset from the login screen. A registered phone asks for a code, a wrong code is
 * rejected with the screen left open, and the right one resets the password. Two logins then show
 * the old password refused and the new one accepted. The dialogButton and login helpers turn the
 * result dialog and the login outcome into strings that the assertions can compare.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selririx.travel.R;
import com.selririx.travel.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {
	@Test
	public void aResetPasswordReplacesTheOldOneAtLogin() {
		String phone = StandIn.register("孙师傅");
		LoginActivity login = StandIn.launch();
		login.findViewById(R.id.tv_to_resetpwd).performClick();
		ResetPwdActivity reset = StandIn.next(login, ResetPwdActivity.class);
		type(reset, R.id.ed_moble_no, phone);
		reset.findViewById(R.id.btn_verification_no).performClick();
		StandIn.await(() -> !reset.findViewById(R.id.btn_verification_no).isEnabled());
		type(reset, R.id.ed_pwd, "abcdef");
		String code = StandIn.smsCode(phone, "reset");
		// Adds one to the real code modulo a million and pads it to six digits, so the input
		// always differs from the code but keeps its format; for example 123456 becomes 123457 and
		// 999999 becomes 000000.
		type(reset, R.id.ed_verification_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		reset.findViewById(R.id.btn_submit).performClick();
		StandIn.await(() -> "验证码错误".equals(dialogButton().getText().toString()));
		dialogButton().performClick();
		assertTrue(!reset.isFinishing());

		type(reset, R.id.ed_verification_code, code);
		reset.findViewById(R.id.btn_submit).performClick();
		StandIn.await(() -> reset.getString(R.string.reset_success).equals(dialogButton().getText().toString()));
		dialogButton().performClick();
		assertTrue(reset.isFinishing());

		assertEquals("手机号或密码错误", login(phone, StandIn.PASSWORD));
		assertEquals(MainActivity.class.getName(), login(phone, "abcdef"));
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The button of the result dialog, once it shows (before: a blank one). */
	private static Button dialogButton() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button button = dialog == null ? null : (Button) dialog.findViewById(R.id.btn_finish);
		// Until a result dialog with btn_finish shows, a fresh blank Button is returned, so the
		// await conditions read empty text instead of failing on null.
		return button != null ? button : new Button(RuntimeEnvironment.getApplication());
	}

	/** Logs in through the form: the screen it opens, or its toast. */
	private String login(String phone, String password) {
		// Clearing earlier toasts keeps an old message from ending the wait below at once.
		ShadowToast.reset();
		LoginActivity login = StandIn.submitLogin(phone, password);
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it saw; the wait ends on whichever
		// comes first, a started screen or a toast.
		StandIn.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return next[0] != null ? next[0].getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
	}
}
