/*
 * Drives the reminder screen under Robolectric. It starts with a tipsInfo extra, and the test
 * checks that the field shows it, replaces the text, taps the title's right button and then reads
 * the result the activity set before finishing.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.selririx.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

	@Test
	public void savesTheTypedReminderBackToTheEditor() {
		Intent start = new Intent().putExtra("tipsInfo", "请提前十分钟到达");
		ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class, start).setup();
		ReminderActivity activity = controller.get();
		EditText tips = (EditText) activity.findViewById(R.id.edTipsInfo);
		assertEquals("请提前十分钟到达", tips.getText().toString());

		tips.setText("集合地点：火车站北广场");
		activity.findViewById(R.id.tvTitleRight).performClick();

		assertTrue(activity.isFinishing());
		// On save the activity must set result code 11 and put the new text under the key
		// edTipsInfo, not under the tipsInfo key it was started with.
		assertEquals(11, shadowOf(activity).getResultCode());
		assertEquals("集合地点：火车站北广场", shadowOf(activity).getResultIntent().getStringExtra("edTipsInfo"));
	}
}
