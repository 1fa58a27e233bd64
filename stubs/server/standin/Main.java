// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/ and the
// chat server at im.chatservice.example:5222), which cannot be had: starts both on 127.0.0.1 over one
// Store. Settings are system properties (see below).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class Main {
	/** Where each SMS code is appended (one line: date time phone code purpose text). */
	static final String OUTBOX = System.getProperty("standin.outbox", "target/standin-sms-outbox.txt");
	/** Where uploaded files are kept. */
	static final String FILES = System.getProperty("standin.files", "target/standin-files");
	/** The start of every URL in the replies (files, apk). */
	static final String BASE_URL = System.getProperty("standin.baseUrl", "http://mobile.travelapp.example:8081/");
	static final int PORT = Integer.getInteger("standin.port", 8081);
	static final int CHAT_PORT = Integer.getInteger("standin.chatPort", 5222);
	static final int SMS_MINUTES = Integer.getInteger("standin.smsMinutes", 10);
	static final int TOKEN_DAYS = Integer.getInteger("standin.tokenDays", 30);
	/**
	 * The newest version held (0: none, so no app is older) and the lowest one still allowed; admin/setVersion
	 * (Routes) changes them and the apk.
	 */
	static volatile int VERSION_CODE = Integer.getInteger("standin.versionCode", 0);
	static final String VERSION_NAME = System.getProperty("standin.versionName", "");
	static volatile int MIN_VERSION_CODE = Integer.getInteger("standin.minVersionCode", 0);
	static volatile String VERSION_LOG = System.getProperty("standin.versionLog", "新版本 " + VERSION_NAME);
	/** The apk of the newest version, served at BASE_URL + "apk/" + its file name. */
	static volatile String APK = System.getProperty("standin.apk");
	/** Users registered before the start, as phone:password:name[,...] (e.g. for the README's start). */
	static final String USERS = System.getProperty("standin.users", "");

	public static void main(String[] args) throws Exception {
		final Store store = new Store();
		for (String entry : USERS.split(",")) {
			String[] p = entry.split(":");
			if (p.length == 3) {
				Store.User u = store.newUser(p[0]);
				u.password = String.format("%032x", new java.math.BigInteger(1,
						java.security.MessageDigest.getInstance("MD5").digest(p[1].getBytes("UTF-8"))));
				u.nickName = u.realName = p[2];
			}
		}
		ChatServer chat = new ChatServer(store);
		chat.start(CHAT_PORT);
		store.pusher = chat::push;
		store.chat = chat;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		Api api = new Api(store);
		api.areas.add(new Comments(store, api));
		api.areas.add(new Orders(store, api));
		api.areas.add(new Wallet(store, api));
		api.areas.add(new Shows(store, api));
		api.areas.add(new Friends(store, api));
		api.areas.add(new Account(store, api));
		api.areas.add(new Routes(store, api));
		http.createContext("/", api);
		http.start();
		System.out.println("stand-in: HTTP on 127.0.0.1:" + PORT + ", chat on 127.0.0.1:" + CHAT_PORT
				+ ", SMS outbox " + OUTBOX + ", files " + FILES);
	}
}
