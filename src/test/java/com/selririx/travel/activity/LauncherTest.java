/*
 * Checks that the package's launch intent resolves to LoginActivity and that, with no stored
 * login, LoginActivity stays open with the account, password and login controls shown, while its
 * register link starts ConventionActivity.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selririx.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Resolves the launch intent through the package manager and fails at once if it is missing or
	 * aims at another activity.
	 */
	private Intent launchIntent() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selririx.travel");
		assertNotNull(intent);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void withoutAStoredLoginTheLauncherShowsTheLoginForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchIntent()).setup().get();

		// Not finishing means LoginActivity did not forward to the main screen, as it does when a
		// login is stored.
		assertTrue(!login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.ed_account).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.ed_pwd).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
		login.findViewById(R.id.tv_to_regist).performClick();
		assertEquals(ConventionActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
