/*
 * Checks that ServiceContentActivity, started with three text extras and saved at once with its
 * title-bar right button, returns result code 9 and hands the same texts back under other keys:
 * guideFeeDes comes back as resion, feeIncluding as edCost and feeNotIncluding as edNoCost.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selririx.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceContentActivityTest {

	@Test
	public void savingWithoutATapKeepsTheOptionTheRouteHad() {
		Intent start = new Intent().putExtra("feeIncluding", "油费、过路费").putExtra("feeNotIncluding", "餐费")
				.putExtra("guideFeeDes", "向导食宿、景区门票由游客承担");
		ServiceContentActivity screen = Robolectric.buildActivity(ServiceContentActivity.class, start).setup().get();
		// No option is touched before this click, so the result must echo exactly what the
		// starting intent carried.
		screen.findViewById(R.id.tvTitleRight).performClick();

		assertEquals(9, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("向导食宿、景区门票由游客承担", result.getStringExtra("resion"));
		assertEquals("油费、过路费", result.getStringExtra("edCost"));
		assertEquals("餐费", result.getStringExtra("edNoCost"));
	}
}
