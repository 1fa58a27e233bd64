// Stand-in for ShareSDK (Mob, cn.sharesdk.*; not served by any registry): the entry point.
// It keeps the application context and hands out Platform objects by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Platform getPlatform(Context context, String name) {
		if (appContext == null) {
			initSDK(context);
		}
		return new Platform(context.getApplicationContext(), name);
	}

	/** Uses the context given to initSDK (or to an earlier getPlatform(Context, String)). */
	public static Platform getPlatform(String name) {
		return new Platform(appContext, name);
	}
}
