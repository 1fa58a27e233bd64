// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/ and the
// chat server): the HTTP API. POST /guide/1.2/<path> with form fields or multipart (a file); replies
// are JSON shaped as the app's parsers read them, errors {"msg": "..."}, acks {"ack": "200"}.
// GET /files/<name> serves uploaded files, GET /apk/<name> the apk of the newest version.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Api implements HttpHandler {
	private static final String PREFIX = "/guide/1.2/";

	/** An error answered as {"msg": text}. */
	static final class Msg extends RuntimeException {
		Msg(String text) {
			super(text);
		}
	}

	/** An area's endpoints (routes, orders, ...): the reply for the path, or null when it is not its own. */
	interface Area {
		Object dispatch(String path, Form f) throws IOException;
	}

	private final Store store;
	/** The other areas' endpoints, asked in turn for a path this class does not serve. */
	final List<Area> areas = new ArrayList<Area>();

	Api(Store store) {
		this.store = store;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(PREFIX)) {
				Form f = Form.read(ex);
				path = path.substring(PREFIX.length());
				Object reply;
				int status = 200;
				try {
					reply = dispatch(path, f);
					if (reply == null) {
						status = 404;
						reply = Json.obj("msg", "没有这个接口：" + path);
					}
				} catch (Msg m) {
					reply = Json.obj("msg", m.getMessage());
				}
				String json = Json.write(reply);
				System.out.println(ex.getRequestMethod() + " " + path + " " + f.fields
						+ (f.file != null ? " +file " + f.fileName + " (" + f.file.length + " bytes)" : "") + " -> " + json);
				send(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/") && path.indexOf('/', 7) < 0 && !path.contains("..")) {
				sendFile(ex, new File(Main.FILES, path.substring(7)));
			} else if (path.startsWith("/apk/") && Main.APK != null
					&& path.substring(5).equals(new File(Main.APK).getName())) {
				sendFile(ex, new File(Main.APK));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8",
					Json.write(Json.obj("msg", "服务器错误：" + e)).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (file.getName().endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		}
		send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/** The reply for the path, or null for an unknown path. */
	private Object dispatch(String path, Form f) throws IOException {
		switch (path) {
		case "common/sendSmsCode": return sendSmsCode(f);
		case "common/checkPhoneCode": return checkPhoneCode(f);
		case "common/userReg": return userReg(f);
		case "common/userLogin": return userLogin(f);
		case "common/sendSmsCodeForRetrievePass": return sendSmsCodeForRetrievePass(f);
		case "common/retrievePasswd": return retrievePasswd(f);
		case "user/uploadImgFile": return upload(f, false);
		case "user/uploadWallImgFile":
		case "user/uploadDestImgFile": return upload(f, true);
		case "common/appStarted": return appReport(f, "started");
		case "common/appFinished": return appReport(f, "finished");
		case "common/getVersionInfo": return getVersionInfo(f);
		case "user/getMyUserInfo": return getMyUserInfo(f);
		case "user/getMyGuideInfo": return getMyGuideInfo(f);
		case "common/getUserInfo": return getUserInfo(f);
		case "user/modifyUserInfo": return modifyUserInfo(f);
		default:
			for (Area area : areas) {
				Object reply = area.dispatch(path, f);
				if (reply != null) {
					return reply;
				}
			}
			return null;
		}
	}

	static Map<String, Object> ack() {
		return Json.obj("ack", "200");
	}

	static String need(Form f, String name) {
		String v = f.get(name);
		if (v == null) {
			throw new Msg("缺少参数：" + name);
		}
		return v;
	}

	/**
	 * The user of the session the request carries (userId + token), or null when it carries none and
	 * none is required. A wrong or expired token is refused.
	 */
	Store.User session(Form f, boolean required) {
		String userId = f.get("userId"), token = f.get("token");
		if (userId == null && token == null && !required) {
			return null;
		}
		if (userId == null || token == null) {
			throw new Msg("请先登录");
		}
		Store.User u = store.users.get(userId);
		if (u == null || !token.equals(u.token) || System.currentTimeMillis() / 1000 > u.tokenExpires) {
			throw new Msg("登录已失效，请重新登录");
		}
		return u;
	}

	private static String phone(Form f) {
		String p = need(f, "phoneNum");
		if (!p.matches("1\\d{10}")) {
			throw new Msg("手机号格式不正确");
		}
		return p;
	}

	// ---------------------------------------------------------------- account

	private Object sendSmsCode(Form f) throws IOException {
		String phoneNum = phone(f);
		if (store.byPhone.containsKey(phoneNum)) {
			throw new Msg("该手机号已注册");
		}
		store.issueCode("reg", phoneNum);
		return ack();
	}

	private Object checkPhoneCode(Form f) {
		String phoneNum = phone(f);
		if (store.byPhone.containsKey(phoneNum)) {
			throw new Msg("该手机号已注册");
		}
		String err = store.checkCode("reg", phoneNum, f.get("iphoneCode"));
		if (err != null) {
			throw new Msg(err);
		}
		need(f, "password");
		return ack();
	}

	private Object userReg(Form f) {
		String phoneNum = phone(f);
		if (store.byPhone.containsKey(phoneNum)) {
			throw new Msg("该手机号已注册");
		}
		String err = store.checkCode("reg", phoneNum, f.get("iphoneCode"));
		if (err != null) {
			throw new Msg(err);
		}
		for (String name : new String[] { "password", "headImgId", "realName", "idNum", "birthday", "sex",
				"idImgUrl", "carType", "carModel", "plateNumber", "carColor", "profileList", "account", "bankCard",
				"bankName" }) {
			need(f, name);
		}
		if (store.fileUrl(f.get("headImgId")) == null) {
			throw new Msg("头像不存在，请重新上传");
		}
		if (!f.get("sex").matches("[01]") || !f.get("birthday").matches("-?\\d{1,12}")) {
			throw new Msg("性别或生日格式不正确");
		}
		List<String> imgs = imgIds(f.get("profileList"));
		Store.User u = store.newUser(phoneNum);
		u.password = f.get("password");
		u.headImgId = f.get("headImgId");
		u.realName = f.get("realName");
		u.nickName = u.realName;
		u.idNum = f.get("idNum");
		u.birthday = Long.parseLong(f.get("birthday"));
		u.sex = f.get("sex");
		u.idImgUrl = f.get("idImgUrl");
		u.carType = f.get("carType");
		u.carModel = f.get("carModel");
		u.plateNumber = f.get("plateNumber");
		u.carColor = f.get("carColor");
		u.carImgs.addAll(imgs);
		u.pics.addAll(imgs);
		u.account = f.get("account");
		u.bankCard = f.get("bankCard");
		u.bankName = f.get("bankName");
		u.banksubbrance = f.get("banksubbrance");
		store.codes.remove("reg:" + phoneNum);
		store.newSession(u);
		return userReply(u);
	}

	private Object userLogin(Form f) {
		Store.User u = store.byPhone.get(need(f, "phoneNum"));
		if (u == null || !u.password.equalsIgnoreCase(need(f, "password"))) {
			throw new Msg("手机号或密码错误");
		}
		store.newSession(u);
		return userReply(u);
	}

	private Map<String, Object> userReply(Store.User u) {
		return Json.obj("userId", u.userId, "inited", u.inited, "nickName", u.nickName, "headImg",
				store.fileUrl(u.headImgId), "token", u.token, "tokenExpires", String.valueOf(u.tokenExpires),
				"userType", u.userType);
	}

	private Object sendSmsCodeForRetrievePass(Form f) throws IOException {
		String phoneNum = phone(f);
		if (!store.byPhone.containsKey(phoneNum)) {
			throw new Msg("该手机号未注册");
		}
		store.issueCode("reset", phoneNum);
		return ack();
	}

	private Object retrievePasswd(Form f) {
		String phoneNum = phone(f);
		Store.User u = store.byPhone.get(phoneNum);
		if (u == null) {
			throw new Msg("该手机号未注册");
		}
		String err = store.checkCode("reset", phoneNum, f.get("phoneCode"));
		if (err != null) {
			throw new Msg(err);
		}
		u.password = need(f, "newPass");
		store.codes.remove("reset:" + phoneNum);
		return ack();
	}

	// ---------------------------------------------------------------- files, app reports, versions

	/** Keeps the request's file (the show area uploads through it too). */
	Map<String, Object> upload(Form f, boolean loginRequired) throws IOException {
		session(f, loginRequired);
		if (f.file == null || f.file.length == 0) {
			throw new Msg("没有收到文件");
		}
		String ext = ".jpg";
		if (f.fileName != null && f.fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) {
			ext = f.fileName.substring(f.fileName.lastIndexOf('.')).toLowerCase();
		}
		String id = store.newFileId();
		File dir = new File(Main.FILES);
		dir.mkdirs();
		Files.write(new File(dir, id + ext).toPath(), f.file);
		store.files.put(id, id + ext);
		String url = store.fileUrl(id);
		return Json.obj("fileUploadId", id, "headImg", url, "orientHeadImg", url);
	}

	private Object appReport(Form f, String what) {
		String userId = f.get("userId");
		store.appReports.add(new Date() + " " + what + " userId=" + userId + " IMSI=" + f.get("IMSI"));
		if ("started".equals(what) && Main.VERSION_CODE > 0 && userId != null && store.users.containsKey(userId)) {
			store.push(userId, "androidVersionCode", String.valueOf(Main.VERSION_CODE));
		}
		return ack();
	}

	private Object getVersionInfo(Form f) {
		boolean held = Main.VERSION_CODE > 0;
		return Json.obj("versionCode", String.valueOf(Main.VERSION_CODE), "minVersionCode",
				String.valueOf(Main.MIN_VERSION_CODE), "log", held ? Main.VERSION_LOG : "", "downLoadUrl",
				held && Main.APK != null ? Main.BASE_URL + "apk/" + new File(Main.APK).getName() : "");
	}

	// ---------------------------------------------------------------- profile

	private Object getMyUserInfo(Form f) {
		Store.User u = session(f, true);
		return Json.obj("userInfo", Json.obj("nickName", u.nickName, "headImg", store.fileUrl(u.headImgId), "sex",
				Integer.parseInt(u.sex), "remainIncome", u.remainIncome, "lockInfo",
				Json.obj("isMoneyLocked", u.isMoneyLocked, "moneyLockedComment", u.moneyLockedComment, "lockedTips",
						u.lockedTips, "moneyLockedTime", u.moneyLockedTime),
				"showImgList", pics(u.showImgs)));
	}

	private Object getMyGuideInfo(Form f) {
		Store.User u = session(f, true);
		return Json.obj("userInfo", Json.obj("userId", u.userId, "headImg", store.fileUrl(u.headImgId), "nickName",
				u.nickName, "sex", Integer.parseInt(u.sex), "age", age(u), "career", u.career, "exps", u.exps,
				"star", u.orderCommentCount == 0 ? 0 : Math.round(10.0 * u.starSum / u.orderCommentCount) / 10.0, "carTypeUrl",
				u.carImgs.isEmpty() ? "" : store.fileUrl(u.carImgs.get(0)), "carModel", u.carModel, "introduce",
				u.introduce, "orderCommentCount", u.orderCommentCount, "idQualified", u.idQualified,
				"carQualified", u.carQualified, "phoneNumQualified", u.phoneNumQualified, "picList", pics(u.pics)));
	}

	private Object getUserInfo(Form f) {
		Store.User me = session(f, false);
		Store.User u = store.users.get(need(f, "targetUserId"));
		if (u == null) {
			throw new Msg("用户不存在");
		}
		return Json.obj("userInfo", Json.obj("userId", u.userId, "nickName", u.nickName, "headImg",
				store.fileUrl(u.headImgId), "backGroupImg", u.pics.isEmpty() ? "" : store.fileUrl(u.pics.get(0)),
				"age", age(u), "career", u.career, "introduce", URLEncoder.encode(u.introduce, StandardCharsets.UTF_8),
				"isFriend", me != null && me.friends.contains(u.userId) ? 1 : 0, "sex", u.sex, "showImgList",
				pics(u.showImgs)));
	}

	private Object modifyUserInfo(Form f) {
		Store.User u = session(f, true);
		String headImgId = f.get("headImgId");
		if (headImgId != null && store.fileUrl(headImgId) == null) {
			throw new Msg("头像不存在，请重新上传");
		}
		List<String> imgs = f.get("profileList") == null ? null : imgIds(f.get("profileList"));
		if (f.get("nickName") != null) {
			u.nickName = f.get("nickName");
		}
		if (f.get("career") != null) {
			u.career = f.get("career");
		}
		if (f.fields.containsKey("introduce")) {
			u.introduce = f.fields.get("introduce");
		}
		if (headImgId != null) {
			u.headImgId = headImgId;
		}
		if (imgs != null) {
			u.pics = imgs;
		}
		return ack();
	}

	// ---------------------------------------------------------------- helpers

	/** The image ids of {"imgList":[{"imgId":"…"},…]}; each must be an uploaded file. */
	List<String> imgIds(String profileList) {
		List<String> ids = new ArrayList<String>();
		try {
			for (Object o : (List<?>) ((Map<?, ?>) Json.parse(profileList)).get("imgList")) {
				ids.add(String.valueOf(((Map<?, ?>) o).get("imgId")));
			}
		} catch (RuntimeException e) {
			throw new Msg("图片列表格式不正确");
		}
		for (String id : ids) {
			if (store.fileUrl(id) == null) {
				throw new Msg("图片不存在，请重新上传");
			}
		}
		return ids;
	}

	/** [{imgId, orientUrl, thumbUrl}] for the file ids. */
	List<Object> pics(List<String> ids) {
		List<Object> l = new ArrayList<Object>();
		for (String id : ids) {
			String url = store.fileUrl(id);
			l.add(Json.obj("imgId", id, "orientUrl", url, "thumbUrl", url));
		}
		return l;
	}

	private static int age(Store.User u) {
		if (u.birthday == 0) {
			return 0;
		}
		LocalDate born = Instant.ofEpochSecond(u.birthday).atZone(ZoneId.systemDefault()).toLocalDate();
		return Period.between(born, LocalDate.now()).getYears();
	}
}
