// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/ and the
// chat server): all its state, in memory (users with their guide profiles and sessions, SMS codes,
// uploaded files, app start/finish reports).
package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

final class Store {

	static final class User {
		String userId, phoneNum;
		volatile String password; // the MD5 hex the app sends (the chat server reads it too)
		String nickName, headImgId, career = "", introduce = "";
		String realName, idNum, sex = "-1", idImgUrl, carType, carModel, plateNumber, carColor;
		String account, bankCard, bankName, banksubbrance;
		long birthday; // epoch seconds
		int userType = 0, inited = 1;
		List<String> carImgs = new ArrayList<String>(); // file ids sent at registration
		List<String> pics = new ArrayList<String>(); // the profile photos (registration, then modifyUserInfo)
		List<String> showImgs = new ArrayList<String>(); // images of the user's shows (show endpoints add them)
		Set<String> friends = new HashSet<String>(); // user ids (friend endpoints add them)
		double remainIncome; // wallet balance (wallet endpoints change it)
		int isMoneyLocked;
		String moneyLockedComment = "", lockedTips = "", moneyLockedTime = "";
		int exps, orderCommentCount, starSum; // orders and their comments change these
		int idQualified, carQualified, phoneNumQualified = 1; // the phone is checked by SMS code
		String token;
		long tokenExpires; // epoch seconds
	}

	final Map<String, User> users = new ConcurrentHashMap<String, User>(); // by userId
	final Map<String, User> byPhone = new HashMap<String, User>();
	final Map<String, String[]> codes = new HashMap<String, String[]>(); // purpose:phone -> {code, expiry ms}
	final Map<String, String> files = new HashMap<String, String>(); // fileUploadId -> stored file name
	final List<String> appReports = new ArrayList<String>();
	private int nextUserId = 10002, nextFileId = 1; // 10000 and 10001 are the app's system accounts
	private final SecureRandom random = new SecureRandom();
	/** The chat server's push (user id, counters), set by Main. */
	BiConsumer<String, Map<String, String>> pusher;

	User newUser(String phoneNum) {
		User u = new User();
		u.userId = String.valueOf(nextUserId++);
		u.phoneNum = phoneNum;
		users.put(u.userId, u);
		byPhone.put(phoneNum, u);
		return u;
	}

	/** Issues a new session for the user: the old token stops working. */
	void newSession(User u) {
		u.token = String.format("%032x", new java.math.BigInteger(128, random));
		u.tokenExpires = System.currentTimeMillis() / 1000 + Main.TOKEN_DAYS * 86400L;
	}

	/** For the chat server: the password the app stores as user_pwd, or null. */
	String passwordOf(String userId) {
		User u = users.get(userId);
		return u == null ? null : u.password;
	}

	/** Sends counters to the user over the chat server (jabber:iq:modify), e.g. newWalletInfo=1. */
	void push(String userId, String key, String value) {
		if (pusher != null && userId != null) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put(key, value);
			pusher.accept(userId, m);
		}
	}

	/** Makes a 6-digit code for the phone, writes it to the log and the outbox, and keeps it. */
	String issueCode(String purpose, String phoneNum) throws IOException {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + phoneNum, new String[] { code,
				String.valueOf(System.currentTimeMillis() + Main.SMS_MINUTES * 60000L) });
		String text = "【嘟嘟出游】您的验证码是" + code + "，" + Main.SMS_MINUTES + "分钟内有效。";
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + phoneNum + " "
				+ code + " " + purpose + " " + text;
		System.out.println("SMS " + line);
		java.io.File out = new java.io.File(Main.OUTBOX);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(out, true), StandardCharsets.UTF_8);
		try {
			w.write(line + "\n");
		} finally {
			w.close();
		}
		return code;
	}

	/** null when the code is the one issued for the phone and not expired, else the error text. */
	String checkCode(String purpose, String phoneNum, String code) {
		String[] c = codes.get(purpose + ":" + phoneNum);
		if (c == null || code == null || !c[0].equals(code)) {
			return "验证码错误";
		}
		if (System.currentTimeMillis() > Long.parseLong(c[1])) {
			return "验证码已过期，请重新获取";
		}
		return null;
	}

	String newFileId() {
		return String.valueOf(nextFileId++);
	}

	/** The URL the file is served at, or null for an unknown id. */
	String fileUrl(String fileUploadId) {
		String name = fileUploadId == null ? null : files.get(fileUploadId);
		return name == null ? null : Main.BASE_URL + "files/" + name;
	}

	// ---------------------------------------------------------------- wallet (Wallet.java serves it; orders credit it)

	/** Each user's wallet transactions (userId -> oldest first), as money/getMyWalletList lists them. */
	final Map<String, List<Map<String, Object>>> walletLists = new ConcurrentHashMap<String, List<Map<String, Object>>>();

	/**
	 * Credits (amount > 0) or debits (amount < 0) the user's wallet balance (remainIncome) and records
	 * the transaction the way money/getMyWalletList lists it: {trainType (1 in, 2 out), type, content,
	 * nickName (the other party, or ""), withDrawStatus "", tips "", moneyBefore, moneyAfter ("0.00"),
	 * modifyTime (epoch seconds as a string, later than the user's previous one)}. Returns the record
	 * (the caller may set withDrawStatus and tips). E.g. a finished order:
	 * credit(guide, 300, "订单收入", "完成订单", tourist.nickName).
	 */
	synchronized Map<String, Object> credit(User u, double amount, String type, String content, String nickName) {
		List<Map<String, Object>> list = walletLists.computeIfAbsent(u.userId,
				k -> new ArrayList<Map<String, Object>>());
		long time = System.currentTimeMillis() / 1000;
		if (!list.isEmpty()) {
			time = Math.max(time, Long.parseLong((String) list.get(list.size() - 1).get("modifyTime")) + 1);
		}
		double before = u.remainIncome;
		u.remainIncome = Math.round((before + amount) * 100) / 100.0;
		Map<String, Object> t = Json.obj("trainType", amount < 0 ? 2 : 1, "type", type, "content", content,
				"nickName", nickName == null ? "" : nickName, "withDrawStatus", "", "tips", "", "moneyBefore",
				money(before), "moneyAfter", money(u.remainIncome), "modifyTime", String.valueOf(time));
		list.add(t);
		return t;
	}

	/** An amount of yuan as the replies write it: "12.50". */
	static String money(double yuan) {
		return String.format(java.util.Locale.ROOT, "%.2f", yuan);
	}

	/** The chat groups by room node: the chat server's rooms, read and renamed by the HTTP group endpoints. */
	final Map<String, ChatServer.Room> rooms = new ConcurrentHashMap<String, ChatServer.Room>();

	// ---------------------------------------------------------------- routes (the Routes area keeps them)

	/**
	 * A guide's published route. Routes writes it; orders add bookers and joined seats, route comments
	 * read it.
	 */
	static final class Route {
		int destId;
		int driveType; // 100 专车, 200 顺风车, 300 自驾
		String pubUserId; // the guide
		String dest, destDistance, title, departCity, departPlace, feeIncluding, feeNotIncluding, guideFeeDes,
				tipsInfo, priceOnePerson; // destDistance in metres
		String departTime, backTime; // epoch seconds
		Integer maxNewMem, refundType;
		int isOnline = 1;
		String defaultImgId; // file id of the cover image, or null
		/** By category (sceneInfo, foodInfo, activityInfo, stayInfo, shoppingInfo): description, image file ids. */
		final Map<String, String> des = new LinkedHashMap<String, String>();
		final Map<String, List<String>> imgs = new LinkedHashMap<String, List<String>>();
		final List<String> bookers = new ArrayList<String>(); // user ids of the tourists who booked (orders add them)
		int memJoined; // seats booked (orders add them)
		long modifyTime; // epoch seconds
	}

	final Map<Integer, Route> routes = new ConcurrentHashMap<Integer, Route>(); // by destId

	/** The chat server, set by Main: the orders area sends its order notices through it. */
	ChatServer chat;
}
