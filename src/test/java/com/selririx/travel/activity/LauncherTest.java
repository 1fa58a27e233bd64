package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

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

		assertTrue(!login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.ed_account).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.ed_pwd).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
		login.findViewById(R.id.tv_to_regist).performClick();
		assertEquals(ConventionActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAStoredLoginTheLauncherOpensMainActivityAtTheHomeTab() {
		Engine engine = Engine.getInstance();
		android.content.Context app = RuntimeEnvironment.getApplication();
		engine.setUserId(app, "100001");
		engine.setLoginToken(app, "token", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		engine.setAutoLogin(app, true);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchIntent()).setup().get();
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		assertTrue(home instanceof HomeFragment);
		assertEquals(main.getString(R.string.string_home),
				((TextView) main.findViewById(R.id.title_view)).getText().toString());
	}
}
