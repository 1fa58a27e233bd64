/*
 * Checks under Robolectric that a newer version offered through StandIn's admin/setVersion call
 * reaches the user on Home and in About, and that the update download ends in the package
 * installer. Each test sets the offer, builds MainActivity or AboutUsActivity, and polls the shown
 * dialogs or the About screen's text until the version check has answered. The forced dialog's
 * update button starts a service, but Robolectric only records that start, so the test takes the
 * intent back from the shadow application and runs UpdateAppServiCe with it. It then reads the
 * saved file and the notification's percentage. The failure test drives the service directly, once
 * with an unreachable URL and once with a server that cuts its body short.
 */
package com.selririx.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.activity.AboutUsActivity;
import com.selririx.travel.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J12: the version check on Home and in About, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppServiCeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after each test, passing or failing, so an offer left by one test cannot pop an update
	 * dialog in the next.
	 */
	@After
	public void offerNoVersion() {
		StandIn.post("admin/setVersion", "versionCode", "0", "minVersionCode", "0");
	}

	/** The update dialog showing the view with the id, once the version reply is in. */
	private static Dialog dialogWith(final int id) {
		// A one-element array, because the lambda cannot assign a local; when several showing
		// dialogs hold the view, the last one in shown order is kept.
		final Dialog[] found = new Dialog[1];
		StandIn.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// getShownDialogs also lists dialogs dismissed earlier in the test, so isShowing
				// keeps those out of the search.
				if (d.isShowing() && d.findViewById(id) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * shows is the string resource expected in tvToast after the version check: last_publish with
	 * nothing newer offered, has_new_publish with version 13 offered. Waiting on it keeps the
	 * screen from being used before the check has answered.
	 */
	private AboutUsActivity about(int shows) {
		final AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		final String text = about.getString(shows);
		StandIn.await(() -> text.equals(((TextView) about.findViewById(R.id.tvToast)).getText().toString()));
		return about;
	}

	@Test
	public void homeAndAboutOfferANewerVersionAndTheUpdateDownloadsTheApkOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has its SD card
		StandIn.newUser("蒋导"); // installed version 12; the stand-in offers none
		about(R.string.last_publish);
		// Any still-showing dialog holding btnSure, the button that reads update_app in the forced
		// dialog, fails the test here.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertEquals(null, d.isShowing() ? d.findViewById(R.id.btnSure) : null);
		}

		// Installed 12 against versionCode 13 means an update exists; minVersionCode 12 does not
		// exceed the installed 12, so the offer stays optional, unlike the later offer with
		// minVersionCode 13.
		StandIn.post("admin/setVersion", "versionCode", "13", "minVersionCode", "12", "log", "修复了已知问题");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The optional dialog is found by tv_title; the forced one is found later by tvToast.
		Dialog optional = dialogWith(R.id.tv_title);
		assertEquals("新版本升级", text(optional, R.id.tv_title));
		assertEquals("修复了已知问题", text(optional, R.id.tv_content));
		optional.findViewById(R.id.btnCancle).performClick();
		// With the optional dialog cancelled, About must still report has_new_publish, and tapping
		// rl_update reopens a dialog with tv_title; dismissing it keeps it out of the later
		// searches.
		about(R.string.has_new_publish).findViewById(R.id.rl_update).performClick();
		dialogWith(R.id.tv_title).dismiss();

		StringBuilder apk = new StringBuilder();
		// Each copy is 13 characters: 230 copies give 2990, one more gives 3003. The body is
		// therefore 3003 ASCII characters, so its UTF-8 bytes compare one to one with the saved
		// file at the end.
		while (apk.length() < 3000) {
			apk.append("PK-travel-13-");
		}
		StandIn.post("admin/setVersion", "versionCode", "13", "minVersionCode", "13", "log", "必须更新", "apk",
				apk.toString());
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog forced = dialogWith(R.id.tvToast);
		assertEquals(app.getString(R.string.update_app), text(forced, R.id.btnSure));
		assertEquals(app.getString(R.string.eixt_app), text(forced, R.id.btnCancle));
		assertEquals("必须更新", text(forced, R.id.tvToast));
		forced.findViewById(R.id.btnSure).performClick();
		// Other services the activities started are skipped. Running out of started services
		// returns null and fails the test with a NullPointerException on getAction.
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!"com.selririx.travel.service.updateApp".equals(start.getAction()));

		// startCommand(0, 1) passes flags 0 and startId 1, as for a first start.
		UpdateAppServiCe service = Robolectric.buildService(UpdateAppServiCe.class, start).create()
				.startCommand(0, 1).get();
		Intent[] installer = new Intent[1];
		// The assignment inside the condition keeps the started activity for the asserts below.
		StandIn.await(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File file = new File(installer[0].getData().getPath());
		assertEquals(apk.toString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(app.getFilesDir(), file.getParentFile()); // the app's own folder: no other app replaces it
		assertNull(shadowOf(app).getNextStartedActivity()); // the installer opens once
		// The notification must read 100% once the installer has opened.
		assertEquals("100%", percent(service));
	}

	/**
	 * apply inflates the notification's RemoteViews into a new view tree on each call, so every
	 * read shows tvPercent as the notification currently describes it.
	 */
	private String percent(UpdateAppServiCe service) {
		return ((TextView) service.notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tvPercent))
				.getText().toString();
	}

	/**
	 * The intent carries only the appUrl extra and no action, unlike the one the forced dialog
	 * starts.
	 */
	private UpdateAppServiCe download(String url) {
		return Robolectric.buildService(UpdateAppServiCe.class, new Intent().putExtra("appUrl", url)).create()
				.startCommand(0, 1).get();
	}

	@Test
	public void aDownloadThatFailsSaysSoAndOpensNoInstaller() throws Exception {
		download("http://127.0.0.1:1/SelriRix.apk"); // nothing answers
		StandIn.awaitToast("下载失败");

		// Port 0 lets the system pick a free port; a backlog of 1 is enough for the single
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> { // the connection drops after 3000 of 100000 bytes
				try (Socket s = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads the request up to the blank line that ends its headers before
					// answering.
					while (!request.readLine().isEmpty()) {
					}
					// Content-Length promises 100000 bytes, but 1500 copies of PK send only 3000.
					// Closing the socket at the end of the try cuts the body short, which the
					// service must treat as a failed download.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n"
							+ "PK".repeat(1500)).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}).start();
			UpdateAppServiCe service = download("http://127.0.0.1:" + server.getLocalPort() + "/SelriRix.apk");
			// Here the failure shows in the notification's tvPercent rather than in a toast.
			StandIn.await(() -> "下载失败".equals(percent(service)));
			// A partial file must never reach the installer.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
