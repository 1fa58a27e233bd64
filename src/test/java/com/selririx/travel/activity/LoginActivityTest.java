/*
 * Covers LoginActivity in two ways. A wrong password leaves no session and starts nothing, while
 * the right one writes the session into the "user_info" preferences, which Engine then reads for
 * later requests. With a stored login, LoginActivity finishes at once and forwards to
 * MainActivity, MainService logs in to chat, and the server records the app's start and end
 * reports, read back through reports.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.fragment.HomeFragment;
import com.selririx.travel.service.MainService;
import com.selririx.travel.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * The application context is shared by Engine's lookups and the preference reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneStoresTheSessionAsRegistrationDoes() {
		String phone = StandIn.register("李师傅");
		LoginActivity login = StandIn.submitLogin(phone, "654321");
		// A refused login shows the toast and leaves Engine with no user id.
		StandIn.awaitToast("手机号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Engine.getInstance().getUserId(app));

		MainActivity main = StandIn.login(phone);
		SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The stored user id is all digits and matches what Engine returns.
		assertTrue(prefs.getString("user_id", "").matches("\\d+"));
		assertEquals(prefs.getString("user_id", ""), Engine.getInstance().getUserId(app));
		// The password is stored as its MD5 hash, not as typed.
		assertEquals(MD5Util.getMD5(StandIn.PASSWORD), prefs.getString("user_pwd", null));
		assertEquals(32, Engine.getInstance().getToken(app).length());
		assertEquals("李师傅", prefs.getString("nick_name", null));
		assertTrue(Engine.getInstance().getHeadImg(app).startsWith("http://mobile.travelapp.example:8081/files/"));
		assertTrue(Engine.getInstance().isAutoLogin(app));
		// the other screens' requests carry them: the Me tab loads the user's own data
		main.mTabWidget.getChildAt(3).performClick();
		StandIn.await(() -> "李师傅".equals(((TextView) main.findViewById(R.id.coach_name_tv)).getText().toString()));
	}

	@Test
	public void withAStoredLoginTheAppOpensHomeLogsInToChatAndReportsItsStartAndEnd() {
		String userId = Engine.getInstance().getUserId(StandIn.newUser("赵师傅"));
		LoginActivity login = StandIn.launch();
		// With a stored login, LoginActivity finishes right away and hands its intent on to
		// MainActivity.
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Idling commits the fragment transactions, so center_layout holds HomeFragment when it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.center_layout) instanceof HomeFragment);
		ServiceController<MainService> service = Device.startMainService();
		StandIn.await(() -> service.get().isAuthenticated());

		// Nothing is reported before the main looper runs its delayed work.
		assertEquals("[]", reports(userId));
		// Runs three seconds of delayed work, which is when the start reports go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.await(() -> reports(userId).equals("[started,started]")); // the login's MainActivity and this one
		main.destroy();
		// Destroying MainActivity sends one more report, "finished".
		StandIn.await(() -> reports(userId).equals("[started,started,finished]"));
		service.destroy();
	}

	/**
	 * Cuts the first bracketed list out of the reply and drops its quotes, so
	 * ["started","started"] becomes [started,started]; a reply with no bracket throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String reports(String userId) {
		String reply = StandIn.post("admin/appReports", "userId", userId);
		return reply.substring(reply.indexOf('['), reply.indexOf(']') + 1).replace("\"", "");
	}
}
