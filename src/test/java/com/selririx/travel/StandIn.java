package com.selririx.travel;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the stand-in server that `mvn test` starts (users, the tourist side), signing in
 * through the app's login form, and waiting for the app's background requests.
 */
public final class StandIn {
	public static final String PASSWORD = "123456";
	private static final Random random = new Random();

	private StandIn() {
	}

	/** POSTs form fields (name, value, ...) to the stand-in's API path; returns the JSON reply. */
	public static String post(String path, String... fields) {
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i + 1 < fields.length; i += 2) {
				body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			return send(path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new AssertionError(path, e);
		}
	}

	/** A string field of a JSON reply (the first one of that name). */
	public static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** Registers a new user with the stand-in (SMS code from its outbox); returns the phone number. */
	public static String register(String nickName) {
		String phone = String.format("13%09d", random.nextInt(1000000000));
		post("common/sendSmsCode", "phoneNum", phone);
		String code = null;
		try {
			List<String> sent = Files.readAllLines(Paths.get("target/standin-sms-outbox.txt"), StandardCharsets.UTF_8);
			for (String line : sent) {
				String[] p = line.split(" ");
				if (p[2].equals(phone)) {
					code = p[3];
				}
			}
			String img = field(send("user/uploadImgFile", "multipart/form-data; boundary=b",
					("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"head.png\"\r\n\r\n"
							+ "PNG\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8)), "fileUploadId");
			String reply = post("common/userReg", "phoneNum", phone, "iphoneCode", code, "password",
					MD5Util.getMD5(PASSWORD), "headImgId", img, "realName", nickName, "idNum", "110101199001011234",
					"birthday", "631152000", "sex", "1", "idImgUrl", img, "carType", "1", "carModel", "大众",
					"plateNumber", "京A12345", "carColor", "白色", "profileList",
					"{\"imgList\":[{\"imgId\":\"" + img + "\"}]}", "account", nickName, "bankCard",
					"6222020200112233445", "bankName", "工商银行");
			assertNotNull(reply, field(reply, "userId"));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return phone;
	}

	/** Signs in through the launcher's login form; returns the MainActivity it opens. */
	public static MainActivity login(String phone) {
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		((EditText) login.findViewById(R.id.ed_account)).setText(phone);
		((EditText) login.findViewById(R.id.ed_pwd)).setText(PASSWORD);
		((CheckBox) login.findViewById(R.id.check_agree_license)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	/** Registers a user and signs in as it. */
	public static MainActivity newUser(String nickName) {
		return login(register(nickName));
	}

	/** Runs the main looper until done holds (the app's requests run on background threads). */
	public static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the app");
	}

	/** The activity that the activity started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String send(String path, String type, byte[] body) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://mobile.travelapp.example:8081/guide/1.2/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}
}
