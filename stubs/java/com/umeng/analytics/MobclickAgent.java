// Stand-in for Umeng analytics' MobclickAgent (an analytics service): the real jars
// (com.umeng.umsdk:analytics 8.0.0 with common 1.5.4 or 2.0.0) fail under Robolectric (a missing
// class with common 1.5.4, a VerifyError with 2.0.0). It only logs the page sessions the app reports.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context.getClass().getName());
	}
}
