/*
 * Switches between the four tabs of MainActivity and checks, for each one, the title, which page
 * is visible and which single title-bar button shows, plus what the buttons on the 晒场 and 消息 tabs
 * start. A second test checks that the back key leaves MainActivity running. tab and pageShown
 * read the main field, so each test sets main before calling them.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the four tabs, each with its title and title-bar button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	/** Taps the tab; asserts its title, that its page shows, and which title-bar button shows. */
	private void tab(int index, String title, int page, int button) {
		// Idling after the click lets the tab switch run before anything is read.
		main.mTabWidget.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, ((TextView) main.findViewById(R.id.title_view)).getText().toString());
		assertTrue(pageShown(page));
		// Exactly the button whose id equals button must be visible; passing 0 matches none of the
		// ids, so all three must be hidden.
		for (int id : new int[] { R.id.tvcustomservice, R.id.ll_release, R.id.tvcontract }) {
			assertEquals(id == button, main.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	/** Whether the tab page holding the view shows (the others are hidden). */
	private boolean pageShown(int id) {
		View v = main.findViewById(id);
		// Climbs from the view to its ancestor directly under center_layout; the view must sit
		// inside that layout, or the climb leaves the view tree and fails.
		while (v.getParent() != main.findViewById(R.id.center_layout)) {
			v = (View) v.getParent();
		}
		return v.getVisibility() == View.VISIBLE;
	}

	@Test
	public void theTabsSwitchPagesTitlesAndTitleBarButtons() {
		main = StandIn.newUser("陈导");
		shadowOf(Looper.getMainLooper()).idle();
		tab(1, "晒场", R.id.lv_shaichang, R.id.ll_release);
		main.findViewById(R.id.ll_release).performClick();
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishBBSActivity.class.getName(), publish.getComponent().getClassName());
		// From 晒场, the release button opens the publish screen with type "0".
		assertEquals("0", publish.getStringExtra("type"));

		tab(2, "消息", R.id.lv_chatlist, R.id.tvcontract);
		main.findViewById(R.id.tvcontract).performClick();
		assertEquals(ContactsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tab(3, "我", R.id.rl_setting, 0);
		tab(0, "首页", R.id.homeList, R.id.tvcustomservice);
		// Coming back to tab 0 hides the page of the earlier tab.
		assertTrue(!pageShown(R.id.lv_shaichang));

		main.setTitleBarWhetherVisible(true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_edit).getVisibility());
		main.setTitleBarWhetherVisible(false);
		assertEquals(View.GONE, main.findViewById(R.id.iv_edit).getVisibility());
	}

	@Test
	public void backMovesTheAppBehindOthersAndKeepsTheMainScreen() {
		main = StandIn.newUser("魏导");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A full back press, down and then up, does not finish MainActivity.
		assertFalse(main.isFinishing());
	}
}
