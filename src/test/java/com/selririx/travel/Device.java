/*
 * Drives the app under Robolectric from the outside: static helpers fake the device's photo
 * storage and media providers, the network, service starts, results passed between screens and
 * finger gestures, and read back what lists and the image loader show. Two pieces of state are
 * shared: random tints every generated photo, and opened pairs each screen built by open with its
 * opener so that answer can return the result later, making open-then-answer the required order.
 * Helpers that read lists first idle the main looper so pending layout and callbacks have run.
 */
package com.selririx.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.fragment.HomeFragment;
import com.selririx.travel.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Test helper: the phone around the app and what a person does on it: photos on the device (the
 * camera and crop apps writing theirs) with the media store that lists them, Android starting
 * MainService as the app asked (the way stubs/host/host/AppStart.java does), screens opened and
 * answered as Android does it (intents and results pass through a parcel), list taps, popups, pulls,
 * what the image loader shows; and the signed-in guide's routes and photos set up through the stand-in.
 */
public final class Device {
	/**
	 * Only the red channel varies (0 to 255), so photos written in a row differ in bytes while
	 * keeping the same size.
	 */
	private static final Random random = new Random();
	/**
	 * Entries are added by open and removed by answer; each value is {opener, original intent}, so
	 * answer needs a screen that came from open and can answer it only once.
	 */
	private static final Map<Activity, Object[]> opened = new HashMap<Activity, Object[]>();

	private Device() {
	}

	/**
	 * Alternating name/value pairs, so index 1 is the user id and index 3 the token; upload sends
	 * the whole array as form fields.
	 */
	private static String[] session() {
		Engine e = Engine.getInstance();
		return new String[] { "userId", e.getUserId(RuntimeEnvironment.getApplication()), "token",
				e.getToken(RuntimeEnvironment.getApplication()) };
	}

	/** POSTs the fields with the signed-in user's session; returns the reply. */
	public static String post(String path, String... fields) {
		String[] s = session();
		return StandIn.postAs(s[1], s[3], path, fields);
	}

	/** Publishes a route of the kind (PrivateCar, Hitchhike, SelfDrive) with the destInfo members. */
	public static void publish(String kind, String destInfoMembers) {
		// The reply must match exactly. For example publish("SelfDrive", "\"title\":\"x\"") posts
		// to user/postSelfDrive with postJson {"destInfo":{"title":"x"}}.
		assertEquals("{\"ack\":\"200\"}",
				post("user/post" + kind, "postJson", "{\"destInfo\":{" + destInfoMembers + "}}"));
	}

	/** Uploads a photo as the signed-in user; returns its file id. */
	public static String upload() {
		return StandIn.upload("user/uploadDestImgFile", "p.jpg", jpeg(), session());
	}

	private static byte[] jpeg() {
		// A 64x48 image of one colour, for example rgb(37,120,60), compressed at JPEG quality 90.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(random.nextInt(256), 120, 60));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A photo on the device's storage (DCIM/Camera), which the media store lists. */
	public static File devicePhoto(String name) {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		// Writes first, then reinstalls the media store, so a query made after this call walks the
		// storage and finds the new file.
		writePhoto(f);
		mediaStore();
		return f;
	}

	private static void writePhoto(File f) {
		// Creates DCIM/Camera if absent; an IO failure becomes an AssertionError, so the test
		// fails without a checked exception.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(jpeg());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes a JPEG where the uri points (a file, or the media uri the camera is given, as the camera
	 * and crop apps do with their EXTRA_OUTPUT); returns the file's path.
	 */
	public static String writePhoto(Uri uri) {
		String path = uri.getPath();
		// A file uri is written at its own path; a content uri is resolved through the DATA
		// column, which MediaStoreProvider fills, so the file lands where the provider reports it.
		if ("content".equals(uri.getScheme())) {
			Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// Reads only the first row, so the uri must name one existing image.
			c.moveToFirst();
			path = c.getString(0);
			c.close();
		}
		writePhoto(new File(path));
		return path;
	}

	/** Plays the camera or crop app the activity asked for: writes the photo, returns RESULT_OK. */
	public static String shoot(Activity activity) {
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no camera asked for", asked);
		// The activity's EXTRA_OUTPUT uri decides where the photo goes; the request is taken off
		// the activity's queue, so each call handles the next one.
		String path = writePhoto((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// RESULT_OK comes with null data, because the photo is delivered through the output file.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
		return path;
	}

	/** Waits for the clock's next second (the app names camera photos by the second). */
	public static void nextSecond() {
		try {
			// Sleeps past the next second boundary plus 10 ms: at 12.345 s the remainder is 345,
			// so it sleeps 665 ms and wakes at 13.010 s. An interrupt ends the wait early and
			// restores the flag.
			Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Turns the device's network off, or on again (Wi-Fi). */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On means a connected Wi-Fi network; off clears the active network, so
		// getActiveNetworkInfo returns null.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Installs the device's media store (MediaStoreProvider). */
	public static void mediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store (the "media" provider Android supplies), as far as the app uses it:
	 * the images under external storage, newest first, with their file path (DATA); a file scanned
	 * (as Android does for a camera's file:// output) gets a content uri that lists it.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * File paths in scan order; uri id n names scanned.get(n - 1), so ids start at 1.
		 */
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
			// A numeric last segment names one scanned file; anything else, such as
			// EXTERNAL_CONTENT_URI ending in media, lists every image under external storage.
			if (uri.getLastPathSegment().matches("\\d+")) {
				images.add(new File(scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1)));
			} else {
				collect(Environment.getExternalStorageDirectory(), images);
			}
			// Newest first by modification time; selection, args and sortOrder are ignored.
			images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			MatrixCursor c = new MatrixCursor(projection);
			for (File f : images) {
				// Columns follow the projection, which must be non-null; only DATA gets a value
				// and the rest are null.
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
			// listFiles returns null for a missing or unreadable directory, which is treated as
			// empty.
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
			// Writes are accepted and ignored: nothing is inserted, deleted or updated.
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

	/** A gallery photo kept only online: the uri a gallery app gives for it, with no file path (DATA). */
	public static Uri onlinePhoto() {
		// Registers the provider at photos.online; the uri names its only photo.
		Robolectric.setupContentProvider(OnlinePhotos.class, "photos.online");
		return Uri.parse("content://photos.online/1");
	}

	/** The gallery app's provider of its online photos. */
	public static class OnlinePhotos extends MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			// One row with every column null, so DATA, and with it the file path, reads as null.
			c.addRow(new Object[projection.length]);
			return c;
		}
	}

	/** Creates MainService and starts it with each intent the app started it with, as Android does. */
	public static ServiceController<MainService> startMainService() {
		ServiceController<MainService> service = null;
		// Drains the started-service queue; other services are skipped and dropped from it, so a
		// later call sees only new starts.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (MainService.class.getName().equals(intent.getComponent().getClassName())) {
				// The first MainService intent creates the service and later ones reuse it, each
				// calling onStartCommand with flags 0 and startId 1.
				service = service == null ? Robolectric.buildService(MainService.class, intent).create() : service;
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		assertNotNull("MainService not started", service);
		return service;
	}

	/** The intent as the receiving side gets it: written to a parcel and read back. */
	public static Intent viaParcel(Intent intent) {
		Parcel p = Parcel.obtain();
		// The read position is rewound to 0 before reading back; the copy carries new extra
		// objects, so the screen cannot share them with the test.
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
		// The screen gets the parcelled copy, while opened keeps the original intent so the result
		// later matches the request the opener made.
		T screen = StandIn.build(type, viaParcel(started.intent));
		opened.put(screen, new Object[] { from, started.intent });
		return screen;
	}

	/** Hands the screen's result (it has finished) back to the activity that opened it. */
	public static void answer(Activity screen) {
		Object[] o = opened.remove(screen);
		// Result data is parcelled like the request; a finished screen with no data passes null.
		Intent data = shadowOf(screen).getResultIntent();
		shadowOf((Activity) o[0]).receiveResult((Intent) o[1], shadowOf(screen).getResultCode(),
				data == null ? null : viaParcel(data));
	}

	/** The view with the id in the newest window the activity shows above its own (a popup), or null. */
	public static View popup(Activity activity, int id) {
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		// Walks from the newest window down and skips the activity's own decor view, so with two
		// popups holding the id the newer one wins.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null && windows.get(i) != activity.getWindow().getDecorView()) {
				return v;
			}
		}
		return null;
	}

	/** Me tab → the row: the screen it opens, created and resumed. */
	public static <T extends Activity> T openFromMeTab(MainActivity main, int row, Class<T> type) {
		// Child 3 is the fourth tab; idling runs its pending work so the row exists before it is
		// clicked.
		main.mTabWidget.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return StandIn.next(main, type);
	}

	/** Pulls the list down to refresh it, as a finger does, and lets the app's delay pass. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// One finger at x 100: down at y 10, moves to 300 and 600, up at 600, 10 ms apart, a 590
		// px pull; a further second of main-looper time lets delayed callbacks run.
		int[] ys = { 10, 300, 600, 600 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the item at the position of the laid-out list (or grid), or with an id the view inside it. */
	public static void tapItem(AbsListView list, int position, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// Children exist only for laid-out items, so position is shifted by the first visible one:
		// first visible 2 and position 5 give child 3. An id of 0 clicks the item itself, with
		// position passed as the row id too.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		if (id == 0) {
			list.performItemClick(item, position, position);
		} else {
			item.findViewById(id).performClick();
		}
	}

	/** Taps item (0 = first item) of a list, below its header rows. */
	public static void tap(ListView list, int item) {
		// No view is passed; the position skips the header rows and the id is the item, so with
		// one header item 0 clicks position 1.
		list.performItemClick(null, item + list.getHeaderViewsCount(), item);
	}

	/** The number of items of a list, without its header and footer rows. */
	public static int items(ListView list) {
		// For example 12 adapter rows with one header and one footer give 10 items.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The items of a list with header or footer rows, without them. */
	public static ListAdapter rows(ListView list) {
		// The cast holds only when the list has header or footer rows, since only then is its
		// adapter a HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The view of item (0 = first item) of a list, below its header rows. */
	public static View row(ListView list, int item) {
		// getView with no convert view builds a new view, so this works for items off screen but
		// is not the view shown on screen.
		return list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
	}

	/** The text that item (0 = first item) of a list shows in the view with the id. */
	public static String row(ListView list, int item, int textId) {
		return ((TextView) row(list, item).findViewById(textId)).getText().toString();
	}

	/** The item of the list whose view shows the text, or -1. */
	public static int find(ListView list, String text) {
		for (int i = 0; i < items(list); i++) {
			// Returns the first item whose view tree holds a TextView with exactly the text,
			// searched depth first.
			if (shows(row(list, i), text)) {
				return i;
			}
		}
		return -1;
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
		// While loading, the view's key must start with the url and an underscore; otherwise any
		// memory cache entry for the url counts, whichever view it went to.
		return loading != null ? loading.startsWith(url + "_")
				: !MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	/** Home of a new guide signed in, loaded (no routes yet: its placeholder shows). */
	public static HomeFragment home(String nickName) {
		MainActivity main = StandIn.newUser(nickName);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		// Waits until the empty-list placeholder shows, which means the first load finished with
		// no routes.
		StandIn.await(() -> home.getView().findViewById(R.id.ll_default).getVisibility() == View.VISIBLE);
		return home;
	}

	/** Home's laid-out row of the route with the title, or null. */
	public static View row(HomeFragment home, String title) {
		// Only laid-out children are searched, so a row scrolled out of view gives null; rows
		// without tvContent are skipped.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup list = (ViewGroup) home.getView().findViewById(R.id.homeList);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tvContent);
			if (t != null && title.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Home reloads (its refresh, after its delay) until the route with the title shows; returns its row. */
	public static View refresh(HomeFragment home, String title) {
		// Calls the refresh directly instead of pulling, runs a second of delayed work, then waits
		// for the row and looks it up again.
		home.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> row(home, title) != null);
		return row(home, title);
	}
}
