/*
 * Drives the settings screen as a signed-in user reaches it from MainActivity's Me tab, against
 * accounts made through StandIn. One test logs out and then follows the session, the MainService
 * and the launched screens until a login form is shown. The other test walks the remaining rows in
 * turn: the sound switch and its SharedPreferences flag, cache clearing, the rating link, the
 * about page, the two agreement pages loaded from assets, and password reset. Each row opens its
 * own screen from the same SetActivity, so the rows are tapped one after another without reopening
 * settings.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	/**
	 * Application context used to read the session kept by Engine, the switch preferences and the
	 * packaged assets.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Me tab → 设置, as a person gets there. */
	private SetActivity openSettings(MainActivity main) {
		// Goes through the tab and the row taps rather than building SetActivity directly, so the
		// screen is reached by the same launch path a user takes; the second test calls it again
		// to read the saved switch state back through a newly opened screen.
		return Device.openFromMeTab(main, R.id.rl_setting, SetActivity.class);
	}

	@Test
	public void loggingOutClearsTheSessionStopsTheChatServiceAndShowsTheLoginForm() {
		MainActivity main = StandIn.newUser("周师傅");
		ServiceController<MainService> service = Device.startMainService();
		// The chat login must be up before logging out, or the later wait for it to end would
		// prove nothing.
		StandIn.await(() -> service.get().isAuthenticated());
		SetActivity set = openSettings(main);
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_exit).getVisibility());
		set.findViewById(R.id.rl_exit).performClick();
		// The exit row only opens a confirmation dialog; the logout itself runs from its btnExit
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();

		assertNull(Engine.getInstance().getUserId(app));
		assertNull(Engine.getInstance().getToken(app));
		assertFalse(Engine.getInstance().isAutoLogin(app));
		// Logout must ask the system to stop MainService; Robolectric only records that request,
		// so the test destroys the controller itself on the next line.
		assertEquals(MainService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());
		service.destroy(); // as Android does on stopService
		StandIn.await(() -> !service.get().isAuthenticated()); // its chat login ends
		assertTrue(main.isFinishing() && set.isFinishing());
		Intent launcher = null;
		// Drains every activity the settings screen started and keeps the last one, which is the
		// launch that should show the login form; earlier entries are skipped.
		for (Intent i; (i = shadowOf(set).getNextStartedActivity()) != null;) {
			launcher = i;
		}
		// The recorded intent is built into a real LoginActivity to prove that the form stays open
		// instead of finishing at once.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void settingsKeepTheSoundSwitchClearTheCacheAndOpenRatingAboutAgreementsAndPasswordReset() throws Exception {
		MainActivity main = StandIn.newUser("吴师傅");
		SetActivity set = openSettings(main);
		CheckBox sound = (CheckBox) set.findViewById(R.id.switch_sound);
		assertTrue(sound.isChecked());
		sound.performClick();
		// The switch state is stored under checked_notice in the switch preferences; because the
		// read defaults to true, an unset key counts as on, which matches the first assertion.
		assertFalse(app.getSharedPreferences("switch", Context.MODE_PRIVATE).getBoolean("checked_notice", true));
		assertFalse(openSettings(main).<CheckBox>findViewById(R.id.switch_sound).isChecked());

		set.findViewById(R.id.rl_clear_cache).performClick();
		// Clearing the cache also needs confirmation through btn_sure before the toast appears.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.rl_comment_us).performClick();
		Intent rate = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rating link is an ACTION_VIEW intent whose URI ends with the app's package name
		// given as apkName.
		assertTrue(rate.getDataString().endsWith("apkName=com.selririx.travel"));

		set.findViewById(R.id.rl_aboutus).performClick();
		AboutUsActivity about = StandIn.next(set, AboutUsActivity.class);
		assertEquals("嘟嘟驾到 1.2", text(about, R.id.tv_version_name));
		// The last-publish text arrives only after the screen has opened, so it is awaited rather
		// than asserted straight away.
		StandIn.await(() -> about.getString(R.string.last_publish).equals(text(about, R.id.tvToast)));

		set.findViewById(R.id.rl_convention).performClick();
		assertPage(StandIn.next(set, RegLicenseActivity.class), "licensing.html");
		set.findViewById(R.id.rl_gongyue).performClick();
		assertPage(StandIn.next(set, GongYueActivity.class), "gongyue.html");
		set.findViewById(R.id.rl_modify_pwd).performClick();
		StandIn.next(set, ResetPwdActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Checks both that the agreement screen pointed its WebView at the packaged asset's file URL
	 * and that the asset exists and is not empty, since read returns -1 on an empty stream.
	 */
	private void assertPage(Activity agreement, String asset) throws Exception {
		WebView page = (WebView) agreement.findViewById(R.id.webView);
		assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
		try (InputStream in = app.getAssets().open(asset)) {
			assertTrue(in.read() >= 0);
		}
	}
}
