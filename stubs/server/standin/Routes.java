// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/ and the
// chat server): the guides' routes (专车 100 PrivateCar, 顺风车 200 Hitchhike, 自驾 300 SelfDrive), kept in
// Store.routes with their categories, images, seats, online state and bookers: publishing (at most two of a
// type), editing, deleting, taking online/offline, the guide's list with the ads above it, a route's detail.
// Also the online customer-service account, and the operator's admin/ endpoints (add an ad; set the version
// offered and write its apk). Booking belongs to the orders area.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Routes implements Api.Area {
	static final String[] CATEGORIES = { "sceneInfo", "foodInfo", "activityInfo", "stayInfo", "shoppingInfo" };
	private static final String[] KINDS = { "PrivateCar", "Hitchhike", "SelfDrive" };
	private static final String[] NAMES = { "专车", "顺风车", "自驾" };

	private final Store store;
	private final Api api;
	/** The ads above the route list, newest first: {adUrl, goUrl}. */
	private final List<Object> ads = new ArrayList<Object>();
	/** The online customer-service account. */
	private final Store.User service;
	private int nextDestId = 1;

	Routes(Store store, Api api) {
		this.store = store;
		this.api = api;
		service = store.newUser("4005550100");
		service.nickName = service.realName = "在线客服";
	}

	@Override
	public Object dispatch(String path, Form f) throws IOException {
		switch (path) {
		case "user/getPostedDestList": return postedList(f);
		case "common/getDestDetail": return detail(f);
		case "common/searchOnlineCustomService":
			api.session(f, true);
			List<Object> l = new ArrayList<Object>();
			l.add(Json.obj("userId", service.userId, "nickName", service.nickName, "headImg",
					store.fileUrl(service.headImgId)));
			return Json.obj("userList", l);
		case "admin/addAd":
			ads.add(0, Json.obj("adUrl", Api.need(f, "adUrl"), "goUrl", Api.need(f, "goUrl")));
			return Api.ack();
		case "admin/setVersion": return setVersion(f);
		}
		for (int k = 0; k < KINDS.length; k++) {
			if (path.equals("user/post" + KINDS[k]) || path.equals("user/edit" + KINDS[k])) {
				return post(api.session(f, true), k, path.startsWith("user/edit"), f);
			}
			if (path.equals("user/del" + KINDS[k])) {
				store.routes.remove(own(api.session(f, true), k, f.get("destId")).destId);
				return Api.ack();
			}
			if (path.equals("user/setOnLine" + KINDS[k])) {
				Store.Route r = own(api.session(f, true), k, f.get("destId"));
				String online = Api.need(f, "online");
				if (!online.matches("[01]")) {
					throw new Api.Msg("参数错误：online");
				}
				r.isOnline = Integer.parseInt(online);
				return Api.ack();
			}
		}
		return null;
	}

	private Object postedList(Form f) {
		Store.User u = api.session(f, true);
		List<Store.Route> mine = new ArrayList<Store.Route>();
		for (Store.Route r : store.routes.values()) {
			if (r.pubUserId.equals(u.userId)) {
				mine.add(r);
			}
		}
		mine.sort((a, b) -> b.destId - a.destId); // newest first
		List<Object> list = new ArrayList<Object>();
		for (Store.Route r : mine) {
			list.add(route(r));
		}
		return Json.obj("adList", new ArrayList<Object>(ads), "destList", list, "guideUserInfo", guide(u));
	}

	private Object detail(Form f) {
		Store.User me = api.session(f, false);
		Store.Route r = route(Api.need(f, "destId"));
		if (r == null || r.isOnline == 0 && (me == null || !me.userId.equals(r.pubUserId))) {
			throw new Api.Msg("该目的地不存在或已下架");
		}
		Map<String, Object> info = route(r);
		info.put("guideUserInfo", guide(store.users.get(r.pubUserId)));
		return Json.obj("destInfo", info, "sysTime", System.currentTimeMillis());
	}

	/** Publishes (or edits) the route in postJson = {"destInfo": {...}}. */
	private Object post(Store.User u, int kind, boolean edit, Form f) {
		Map<?, ?> info;
		try {
			info = (Map<?, ?>) ((Map<?, ?>) Json.parse(Api.need(f, "postJson"))).get("destInfo");
		} catch (RuntimeException e) {
			throw new Api.Msg("发布内容格式不正确");
		}
		if (info == null) {
			throw new Api.Msg("发布内容格式不正确");
		}
		Store.Route r;
		if (edit) {
			r = own(u, kind, String.valueOf(info.get("destId")));
			if (kind > 0 && !r.bookers.isEmpty()) {
				throw new Api.Msg("已有人预定，请勿编辑");
			}
		} else {
			int count = 0;
			for (Store.Route o : store.routes.values()) {
				count += o.pubUserId.equals(u.userId) && o.driveType == 100 * (kind + 1) ? 1 : 0;
			}
			if (count >= 2) {
				throw new Api.Msg("发布的" + NAMES[kind] + "目的地不能超过两个！");
			}
			r = new Store.Route();
		}
		if (text(info, "dest") == null || text(info, "title") == null) {
			throw new Api.Msg("目的地名和标题不能为空");
		}
		List<String> cats = new ArrayList<String>();
		List<List<String>> ids = new ArrayList<List<String>>();
		for (String c : CATEGORIES) {
			if (info.get(c) instanceof Map) {
				Map<?, ?> cat = (Map<?, ?>) info.get(c);
				cats.add(c);
				ids.add(cat.get("imgList") == null ? new ArrayList<String>() : api.imgIds(Json.write(cat)));
			}
		}
		if (cats.isEmpty()) {
			throw new Api.Msg("美景，美食，活动，住宿，特产请任选其一");
		}
		r.dest = text(info, "dest");
		r.destDistance = text(info, "destDistance");
		r.title = text(info, "title");
		r.departCity = text(info, "departCity");
		r.departPlace = text(info, "departPlace");
		r.feeIncluding = text(info, "feeIncluding");
		r.feeNotIncluding = text(info, "feeNotIncluding");
		r.guideFeeDes = text(info, "guideFeeDes");
		r.tipsInfo = text(info, "tipsInfo");
		r.priceOnePerson = text(info, "priceOnePerson");
		r.departTime = text(info, "departTime");
		r.backTime = text(info, "backTime");
		r.maxNewMem = info.get("maxNewMem") instanceof Number ? ((Number) info.get("maxNewMem")).intValue() : null;
		r.refundType = info.get("refundType") instanceof Number ? ((Number) info.get("refundType")).intValue() : null;
		r.des.clear();
		r.imgs.clear();
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < cats.size(); i++) {
			r.des.put(cats.get(i), text((Map<?, ?>) info.get(cats.get(i)), "des"));
			r.imgs.put(cats.get(i), ids.get(i));
			all.addAll(ids.get(i));
		}
		String cover = text(info, "defaultImgId");
		r.defaultImgId = all.contains(cover) ? cover : all.isEmpty() ? null : all.get(0);
		r.modifyTime = System.currentTimeMillis() / 1000;
		if (!edit) {
			r.destId = nextDestId++;
			r.pubUserId = u.userId;
			r.driveType = 100 * (kind + 1);
			store.routes.put(r.destId, r);
		}
		return Api.ack();
	}

	/** The user's route of that kind with the id, or a msg. */
	private Store.Route own(Store.User u, int kind, String destId) {
		Store.Route r = route(destId);
		if (r == null || !r.pubUserId.equals(u.userId) || r.driveType != 100 * (kind + 1)) {
			throw new Api.Msg("目的地不存在");
		}
		return r;
	}

	private Store.Route route(String destId) {
		try {
			return destId == null ? null : store.routes.get(Integer.valueOf(destId));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A route as the app reads it (DestModel / ReleaseModel). */
	private Map<String, Object> route(Store.Route r) {
		List<Object> booked = new ArrayList<Object>();
		for (String id : r.bookers) {
			Store.User b = store.users.get(id);
			booked.add(Json.obj("headImg", b == null ? null : store.fileUrl(b.headImgId)));
		}
		Map<String, Object> m = Json.obj("destId", r.destId, "pubUserId", r.pubUserId, "driveType", r.driveType,
				"dest", r.dest, "destDistance", r.destDistance, "title", r.title, "maxNewMem", r.maxNewMem,
				"departCity", r.departCity, "departPlace", r.departPlace, "feeIncluding", r.feeIncluding,
				"feeNotIncluding", r.feeNotIncluding, "guideFeeDes", r.guideFeeDes, "refundType", r.refundType,
				"tipsInfo", r.tipsInfo, "departTime", r.departTime, "backTime", r.backTime, "priceOnePerson",
				r.priceOnePerson, "defaultImgId", r.defaultImgId, "defaultImgUrl", store.fileUrl(r.defaultImgId),
				"isOnline", r.isOnline, "memJoined", r.memJoined, "orderedCount", r.bookers.size(),
				"orderedUserList", booked, "modifyTime", String.valueOf(r.modifyTime));
		for (String c : r.des.keySet()) {
			m.put(c, Json.obj("des", r.des.get(c), "imgList", api.pics(r.imgs.get(c))));
		}
		return m;
	}

	/** The guide as GuideUserInfo reads it. */
	private Map<String, Object> guide(Store.User u) {
		return Json.obj("userId", u.userId, "nickName", u.nickName, "headImg", store.fileUrl(u.headImgId), "sex",
				Integer.parseInt(u.sex), "star", u.orderCommentCount == 0 ? 0 : (double) u.starSum / u.orderCommentCount,
				"distance", "-1", "exps", u.exps, "carTypeUrl", u.carImgs.isEmpty() ? null : store.fileUrl(u.carImgs.get(0)),
				"carModel", u.carModel);
	}

	/** The operator sets the version offered (versionCode, minVersionCode, log) and, with apk, writes its file. */
	private Object setVersion(Form f) throws IOException {
		int code = Integer.parseInt(Api.need(f, "versionCode"));
		if (f.get("apk") != null) {
			File apk = new File(Main.FILES, "travel-" + code + ".apk");
			apk.getParentFile().mkdirs();
			Files.write(apk.toPath(), f.get("apk").getBytes(StandardCharsets.UTF_8));
			Main.APK = apk.getPath();
		}
		Main.MIN_VERSION_CODE = Integer.parseInt(Api.need(f, "minVersionCode"));
		Main.VERSION_LOG = f.get("log") == null ? "" : f.get("log");
		Main.VERSION_CODE = code;
		return Api.ack();
	}

	/** The field as text (numbers too), or null when missing or empty. */
	private static String text(Map<?, ?> m, String key) {
		Object v = m.get(key);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			v = ((Double) v).longValue();
		}
		return v == null || v.toString().isEmpty() ? null : v.toString();
	}
}
