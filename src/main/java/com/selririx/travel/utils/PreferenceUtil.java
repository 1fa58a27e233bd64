/*
 * Each call looks up the SharedPreferences by file name and mode, so nothing is cached here;
 * getters return defValue when the key is absent.
 */
package com.selririx.travel.utils;

import android.content.Context;

/**
 * 类名：PreferenceUtil
 * 功能：SharedPreferences 读写（文件名、模式、键、值）
 */
public class PreferenceUtil {

	public static String getPrefString(Context context, String fileName, int mode, String key, String defValue) {
		return context.getSharedPreferences(fileName, mode).getString(key, defValue);
	}

	public static void setPrefString(Context context, String fileName, int mode, String key, String value) {
		// commit() writes to disk synchronously and blocks the caller until it is done; its
		// success result is ignored.
		context.getSharedPreferences(fileName, mode).edit().putString(key, value).commit();
	}

	public static int getPrefInt(Context context, String fileName, int mode, String key, int defValue) {
		// A key stored under another type makes getInt throw ClassCastException rather than return
		// defValue.
		return context.getSharedPreferences(fileName, mode).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String fileName, int mode, String key, int value) {
		context.getSharedPreferences(fileName, mode).edit().putInt(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String fileName, int mode, String key, boolean defValue) {
		return context.getSharedPreferences(fileName, mode).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String fileName, int mode, String key, boolean value) {
		context.getSharedPreferences(fileName, mode).edit().putBoolean(key, value).commit();
	}
}
