package com.selririx.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper for the route jobs: the signed-in guide's routes and photos set up through the
 * stand-in, photos on the device with the media store that lists them, and screens opened and
 * answered as Android does it (intents and results pass through a parcel).
 */
public final class RouteSetup {
	private static final Map<Activity, Object[]> opened = new HashMap<Activity, Object[]>();

	private RouteSetup() {
	}

	private static String[] session() {
		Engine e = Engine.getInstance();
		return new String[] { "userId", e.getUserId(RuntimeEnvironment.getApplication()), "token",
				e.getToken(RuntimeEnvironment.getApplication()) };
	}

	/** POSTs the fields with the signed-in user's session; returns the reply. */
	public static String post(String path, String... fields) {
		String[] all = new String[fields.length + 4];
		System.arraycopy(session(), 0, all, 0, 4);
		System.arraycopy(fields, 0, all, 4, fields.length);
		return StandIn.post(path, all);
	}

	/** Publishes a route of the kind (PrivateCar, Hitchhike, SelfDrive) with the destInfo members. */
	public static void publish(String kind, String destInfoMembers) {
		assertEquals("{\"ack\":\"200\"}",
				post("user/post" + kind, "postJson", "{\"destInfo\":{" + destInfoMembers + "}}"));
	}

	/** Uploads a photo as the signed-in user; returns its file id. */
	public static String upload() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					"http://mobile.travelapp.example:8081/guide/1.2/user/uploadDestImgFile").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
			String[] s = session();
			try (OutputStream out = c.getOutputStream()) {
				out.write(("--b\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + s[1]
						+ "\r\n--b\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + s[3]
						+ "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				out.write(jpeg());
				out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			String id = StandIn.field(bytes.toString("UTF-8"), "fileUploadId");
			assertNotNull(bytes.toString("UTF-8"), id);
			return id;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A photo on the device's storage (DCIM/Camera), which the media store lists. */
	public static File devicePhoto(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		writePhoto(f);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		return f;
	}

	private static void writePhoto(File f) {
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(jpeg());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Writes a JPEG where the media uri points (as the camera does with the uri it is given). */
	public static void writePhoto(Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		writePhoto(new File(c.getString(0)));
		c.close();
	}

	/**
	 * The device's media store (the "media" provider Android supplies), as far as the app uses it:
	 * the images under external storage, newest first, with their file path (DATA); a file scanned
	 * (as Android does for a camera's file:// output) gets a content uri that lists it.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		private final List<String> scanned = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				scanned.add(arg);
				out.putParcelable(Intent.EXTRA_STREAM,
						ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size()));
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<File> images = new ArrayList<File>();
			if (uri.getLastPathSegment().matches("\\d+")) {
				images.add(new File(scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1)));
			} else {
				collect(Environment.getExternalStorageDirectory(), images);
			}
			images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			MatrixCursor c = new MatrixCursor(projection);
			for (File f : images) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? f.getAbsolutePath() : null;
				}
				c.addRow(row);
			}
			return c;
		}

		private static void collect(File dir, List<File> into) {
			File[] files = dir.listFiles();
			for (File f : files == null ? new File[0] : files) {
				if (f.isDirectory()) {
					collect(f, into);
				} else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
					into.add(f);
				}
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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

	/** The view with the id in the newest window the activity shows above its own (a popup). */
	public static View popup(Activity activity, int id) {
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null && windows.get(i) != activity.getWindow().getDecorView()) {
				return v;
			}
		}
		throw new AssertionError("no popup shows " + activity.getResources().getResourceEntryName(id));
	}

	/** Taps the item at the position of the laid-out list (or grid), or with an id the view inside it. */
	public static void tapItem(AbsListView list, int position, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		if (id == 0) {
			list.performItemClick(item, position, position);
		} else {
			item.findViewById(id).performClick();
		}
	}

	/** The intent as the receiving side gets it: written to a parcel and read back. */
	public static Intent viaParcel(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Builds the screen the activity started last (for a result or not), created and resumed. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, viaParcel(started.intent)).setup().get();
		opened.put(screen, new Object[] { from, started.intent });
		return screen;
	}

	/** Hands the screen's result (it has finished) back to the activity that opened it. */
	public static void answer(Activity screen) {
		Object[] o = opened.remove(screen);
		Intent data = shadowOf(screen).getResultIntent();
		shadowOf((Activity) o[0]).receiveResult((Intent) o[1], shadowOf(screen).getResultCode(),
				data == null ? null : viaParcel(data));
	}
}
