package com.selririx.travel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selririx.travel.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

/**
 * Test helper: what the phone around the app does in the account tests: the SMS inbox (the
 * stand-in's outbox), the camera and crop apps writing their photo, the media scanner, Android
 * starting MainService as the app asked (the way stubs/host/host/AppStart.java does), list taps,
 * what the image loader shows.
 */
public final class Device {
	private static final Random random = new Random();

	private Device() {
	}

	/** A phone number no user has yet. */
	public static String newPhone() {
		return String.format("15%09d", random.nextInt(1000000000));
	}

	/** The last SMS code the stand-in sent to the phone for the purpose ("reg", "reset"). */
	public static String smsCode(String phone, String purpose) {
		String code = null;
		try {
			for (String line : Files.readAllLines(Paths.get("target/standin-sms-outbox.txt"), StandardCharsets.UTF_8)) {
				String[] p = line.split(" ");
				if (p[2].equals(phone) && p[4].equals(purpose)) {
					code = p[3];
				}
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		assertNotNull("no SMS to " + phone, code);
		return code;
	}

	/** Writes a small JPEG photo where the camera or crop app was asked to (its EXTRA_OUTPUT). */
	public static String photo(Uri output) {
		File file = new File(output.getPath());
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(random.nextInt(256), 120, 60));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file.getPath();
	}

	/** Waits for the clock's next second (the app names camera photos by the second). */
	public static void nextSecond() {
		try {
			Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The phone's media scanner, which Android asks about a camera's file:// output when the app
	 * targets an old SDK; it keeps the file as it is.
	 */
	public static void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Plays the camera or crop app the activity asked for: writes the photo, returns RESULT_OK. */
	public static String shoot(Activity activity) {
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no camera asked for", asked);
		String path = photo((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
		return path;
	}

	/** Taps the list row that shows the text. */
	public static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the image loader shows the URL's image in the view (still loading it, or loaded). */
	public static boolean showsImage(ImageView view, String url) {
		String loading = ImageLoader.getInstance().getLoadingUriForView(view);
		return loading != null ? loading.startsWith(url + "_")
				: !MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	/** Creates MainService and starts it with each intent the app started it with, as Android does. */
	public static ServiceController<MainService> startMainService() {
		ServiceController<MainService> service = null;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (MainService.class.getName().equals(intent.getComponent().getClassName())) {
				service = service == null ? Robolectric.buildService(MainService.class, intent).create() : service;
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		assertNotNull("MainService not started", service);
		return service;
	}
}
