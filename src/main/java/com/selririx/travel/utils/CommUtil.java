/*
 * Independent static helpers that share no state, so each call stands alone; only the toast helper
 * defers work, to the main looper, and the pinyin helper delegates to CharacterParser.
 */
package com.selririx.travel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Calendar;

/**
 * 类名：CommUtil
 * 功能：常用工具：提示、尺寸换算、缩略图、版本号等
 */
public class CommUtil {

	/**
	 * SD卡根目录，SD卡不可用时返回 null
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 显示提示信息，可在任意线程调用
	 */
	public static void showToastMessage(final Context context, final String msg) {
		// A Toast must be created on a thread with a looper, so off the main thread the call is
		// posted to a main-looper Handler and returns at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showToastIdMessage(Context context, int resId) {
		showToastMessage(context, context.getString(resId));
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
		// + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 本地图片按宽高生成缩略图，不是本地图片时返回 null
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the size without allocating pixels; a non-positive size means
		// the file could not be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Using the smaller ratio keeps both decoded sides at least the target size. For example,
		// 4000×3000 to 200×200 gives ratios 20 and 15, so be = 15. The decoder rounds that down to
		// a power of two, 8, and decodes 500×375 before extractThumbnail crops the centre 200×200.
		// A width or height of 0 throws ArithmeticException.
		int beWidth = options.outWidth / width;
		int beHeight = options.outHeight / height;
		int be = Math.min(beWidth, beHeight);
		if (be <= 0) {
			be = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so only the returned thumbnail
		// remains.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 已安装应用的版本号，未安装时返回 0
	 */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 秒数对应星期几：星期日为 0，星期一至星期六为 1-6
	 */
	public static int getWeekDayInt(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time * 1000L);
		// Takes seconds; DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one
		// gives 0 to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static void hideSoftKeybord(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 汉字转拼音（小写），其他字符不变；null 返回 null
	 */
	public static String getPingYin(String str) {
		if (str == null) {
			return null;
		}
		return CharacterParser.getInstance().getSelling(str).toLowerCase();
	}
}
