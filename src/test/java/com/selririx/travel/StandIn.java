/*
 * Test helper that drives the API server over HTTP and drives the app's screens under Robolectric.
 * The static HTTP helpers (post, postAs, upload) all end in send, and field pulls values back out
 * of the JSON replies. register chains sendSmsCode, an image upload, the outbox read in smsCode
 * and userReg. login builds on launch and submitLogin, then uses await to let the app's background
 * request finish before building the MainActivity it started. await and step are the two ways to
 * run the main looper: whole-idle polling and one task at a time.
 */
package com.selririx.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selririx.travel.activity.LoginActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.utils.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the stand-in server that `mvn test` starts (users, their SMS codes in its outbox,
 * uploads, the tourist side), signing in through the app's login form, waiting for the app's
 * background requests, and building the screens the app starts.
 */
public final class StandIn {
	/**
	 * Password every registered user gets; register sends its MD5 and login types it in plain, so
	 * both must use this same value.
	 */
	public static final String PASSWORD = "123456";
	/**
	 * Shared by all newPhone calls across tests.
	 */
	private static final Random random = new Random();

	private StandIn() {
	}

	/** POSTs form fields (name, value, ...) to the stand-in's API path; returns the JSON reply. */
	public static String post(String path, String... fields) {
		StringBuilder body = new StringBuilder();
		try {
			// Walks the varargs as name/value pairs; with an odd count the trailing name is
			// dropped. Only values are URL-encoded, so post("p", "a", "1 2") sends "a=1+2".
			for (int i = 0; i + 1 < fields.length; i += 2) {
				body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			return send(path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			// Any I/O failure fails the calling test, with the API path as the message.
			throw new AssertionError(path, e);
		}
	}

	/** A string field of a JSON reply (the first one of that name). */
	public static String field(String json, String name) {
		// The opening quote is optional, so numbers match too: in {"userId":42,"x":1} the name
		// userId yields "42". Capture stops at a quote, comma or closing brace; null when the name
		// is absent.
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** POSTs the fields in the user's session (its user id and token); returns the JSON reply. */
	public static String postAs(String userId, String token, String path, String... fields) {
		// Four extra slots hold the session pairs, which go ahead of the caller's fields.
		String[] all = new String[fields.length + 4];
		System.arraycopy(new String[] { "userId", userId, "token", token }, 0, all, 0, 4);
		System.arraycopy(fields, 0, all, 4, fields.length);
		return post(path, all);
	}

	/** Uploads the file (a multipart POST, after the form fields) to the API path; returns its file id. */
	public static String upload(String path, String fileName, byte[] file, String... fields) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each form field becomes its own part with boundary "b", written before the file
			// part.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				body.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
						+ "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			body.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			body.writeBytes(file);
			// The closing delimiter "--b--" ends the multipart body.
			body.writeBytes("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
			String reply = send(path, "multipart/form-data; boundary=b", body.toByteArray());
			// Uses the whole reply as the failure message, so a rejected upload shows what the
			// server said.
			assertNotNull(reply, field(reply, "fileUploadId"));
			return field(reply, "fileUploadId");
		} catch (java.io.IOException e) {
			throw new AssertionError(path, e);
		}
	}

	/** A phone number no user has yet. */
	public static String newPhone() {
		// "13" plus nextInt's 0..999999999 zero-padded to nine digits always gives eleven
		// characters; for example, 12345 becomes "13000012345".
		return String.format("13%09d", random.nextInt(1000000000));
	}

	/** The last SMS code the stand-in sent to the phone for the purpose ("reg", "reset"), from its outbox. */
	public static String smsCode(String phone, String purpose) {
		String code = null;
		try {
			// Each outbox line is split on single spaces: column 2 is the phone, 3 the code, 4 the
			// purpose.
			for (String line : Files.readAllLines(Paths.get("target/standin-sms-outbox.txt"), StandardCharsets.UTF_8)) {
				String[] p = line.split(" ");
				if (p[2].equals(phone) && p[4].equals(purpose)) {
					// No break, so a later matching line overwrites an earlier one and the most
					// recent code wins.
					code = p[3];
				}
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		assertNotNull("no SMS to " + phone, code);
		return code;
	}

	/** Registers a new user with the stand-in (SMS code from its outbox); returns the phone number. */
	public static String register(String nickName) {
		String phone = newPhone();
		// Must come before smsCode below, which reads the code this request writes to the outbox.
		post("common/sendSmsCode", "phoneNum", phone);
		// The one uploaded file id is reused as the head image, as the id image and inside
		// profileList.
		String img = upload("user/uploadImgFile", "head.png", "PNG".getBytes(StandardCharsets.UTF_8));
		String reply = post("common/userReg", "phoneNum", phone, "iphoneCode", smsCode(phone, "reg"), "password",
				MD5Util.getMD5(PASSWORD), "headImgId", img, "realName", nickName, "idNum", "110101199001011234",
				"birthday", "631152000", "sex", "1", "idImgUrl", img, "carType", "1", "carModel", "大众",
				"plateNumber", "京A12345", "carColor", "白色", "profileList",
				"{\"imgList\":[{\"imgId\":\"" + img + "\"}]}", "account", nickName, "bankCard",
				"6222020200112233445", "bankName", "工商银行");
		// Passing means the server created the account; the phone, not the id, is returned because
		// login takes the phone.
		assertNotNull(reply, field(reply, "userId"));
		return phone;
	}

	/** The app started from its launcher: its LoginActivity, created and resumed. */
	public static LoginActivity launch() {
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start and resume, with the launcher intent as
		// its intent.
		return Robolectric.buildActivity(LoginActivity.class, start).setup().get();
	}

	/** The launcher's login form with the phone and password typed, the license agreed, submitted. */
	public static LoginActivity submitLogin(String phone, String password) {
		LoginActivity login = launch();
		((EditText) login.findViewById(R.id.ed_account)).setText(phone);
		((EditText) login.findViewById(R.id.ed_pwd)).setText(password);
		((CheckBox) login.findViewById(R.id.check_agree_license)).setChecked(true);
		// The license box is checked first; the click fires the app's login with the typed values.
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Signs in through the launcher's login form; returns the MainActivity it opens. */
	public static MainActivity login(String phone) {
		final LoginActivity login = submitLogin(phone, PASSWORD);
		// A one-element array lets the lambda hand back the intent, which getNextStartedActivity
		// returns only once.
		final Intent[] next = new Intent[1];
		// Polls because the login request runs off the main thread; the app starts MainActivity
		// only after its reply comes back.
		await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	/** Registers a user and signs in as it. */
	public static MainActivity newUser(String nickName) {
		return login(register(nickName));
	}

	/** Runs the main looper until done holds (the app's requests run on background threads). */
	public static void await(BooleanSupplier done) {
		// Deadline of 15 s. Each pass drains the main looper before testing done, so callbacks
		// posted by background threads have run when the condition is checked.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			nap();
		}
		fail("timed out waiting for the app");
	}

	private static void nap() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper's tasks one at a time until done holds, to act between two steps of the app. */
	public static void step(BooleanSupplier done) {
		// done is checked before every task, so the loop stops right after the task that makes it
		// true, leaving later queued tasks unrun.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			} else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				// Runs exactly one queued task; when the queue is empty it naps instead, waiting
				// for background threads to post more.
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				nap();
			}
		}
	}

	/** Runs the main looper until the latest toast is the text. */
	public static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity that the activity started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes (and consumes) the last started intent recorded by Robolectric for from.
		return build(type, shadowOf(from).getNextStartedActivity());
	}

	/** The screen of the type for the intent an activity started, created and resumed. */
	public static <T extends Activity> T build(Class<T> type, Intent started) {
		assertNotNull("nothing started", started);
		// Fails when the app started some other screen than the expected type.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static String send(String path, String type, byte[] body) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://mobile.travelapp.example:8081/guide/1.2/" + path).openConnection();
		// Turns the request into a POST with a body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		// Replies with status 400 or above are read from the error stream, so post and upload
		// return the server's error JSON instead of throwing.
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}
}
