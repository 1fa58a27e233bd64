/*
 * Converts dp to pixels and reads the screen width from the application context's display metrics;
 * instance returns a new wrapper on every call.
 */
package com.selririx.travel.utils;

import android.content.Context;

/**
 * 类名：ScreenTools
 * 功能：屏幕尺寸与 dp/px 换算
 */
public class ScreenTools {

	private Context context;

	private ScreenTools(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ScreenTools instance(Context context) {
		return new ScreenTools(context);
	}

	public int dip2px(int dip) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 plus 0.5, cast to 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
