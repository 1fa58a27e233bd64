// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/): tourists'
// comments on the guides' routes (Store.routes), each with a star rating of 1 to 5.
// The tourist side: tourist/commentDest (a registered user with a session, on another's route).
// The guide's side: user/getPostedHavingCommentDest (my routes that have comments, two newest each) and
// common/getCommentAboutDest (one route's comments, newest first, paged by recentTime or pageIndex).
// A comment counts in the guide's Store.User.orderCommentCount and starSum (user/getMyGuideInfo's star).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Comments implements Api.Area {

	private static final class Comment {
		String commentId, userId, comment;
		int star;
		long modifyTime; // epoch seconds, distinct per comment (the recentTime cursor)
	}

	private final Store store;
	private final Api api;
	/** By destId, newest first. */
	private final Map<Integer, List<Comment>> byRoute = new HashMap<Integer, List<Comment>>();
	private int nextCommentId = 1;
	private long lastTime;

	Comments(Store store, Api api) {
		this.store = store;
		this.api = api;
	}

	@Override
	public Object dispatch(String path, Form f) throws IOException {
		switch (path) {
		case "tourist/commentDest": return comment(f);
		case "user/getPostedHavingCommentDest": return mine(f);
		case "common/getCommentAboutDest": return page(f);
		default: return null;
		}
	}

	private Object comment(Form f) {
		Store.User u = api.session(f, true);
		Store.Route r = route(f);
		if (r.pubUserId.equals(u.userId)) {
			throw new Api.Msg("不能评价自己的路线");
		}
		Comment c = new Comment();
		c.comment = Api.need(f, "comment").trim();
		if (c.comment.isEmpty()) {
			throw new Api.Msg("说点什么吧");
		}
		String star = Api.need(f, "star");
		if (!star.matches("[1-5]")) {
			throw new Api.Msg("评分为1到5星");
		}
		c.star = Integer.parseInt(star);
		c.commentId = String.valueOf(nextCommentId++);
		c.userId = u.userId;
		c.modifyTime = lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
		byRoute.computeIfAbsent(r.destId, k -> new ArrayList<Comment>()).add(0, c);
		Store.User guide = store.users.get(r.pubUserId);
		guide.orderCommentCount++;
		guide.starSum += c.star;
		return Api.ack();
	}

	/** The user's routes that have comments, newest route first, each with its count and two newest comments. */
	private Object mine(Form f) {
		Store.User u = api.session(f, true);
		List<Store.Route> routes = new ArrayList<Store.Route>();
		for (Store.Route r : store.routes.values()) {
			if (r.pubUserId.equals(u.userId) && byRoute.containsKey(r.destId)) {
				routes.add(r);
			}
		}
		routes.sort((a, b) -> b.destId - a.destId);
		List<Object> list = new ArrayList<Object>();
		for (Store.Route r : routes) {
			List<Comment> all = byRoute.get(r.destId);
			Map<String, Object> m = Json.obj("destId", r.destId, "title", r.title, "defaultImgUrl",
					store.fileUrl(r.defaultImgId), "commentCount", all.size(), "commentList",
					rows(all.subList(0, Math.min(2, all.size()))));
			for (String c : r.des.keySet()) {
				m.put(c, Json.obj("des", r.des.get(c)));
			}
			list.add(m);
		}
		return Json.obj("destList", list);
	}

	/** A page of the route's comments: older than recentTime when sent, else page pageIndex. */
	private Object page(Form f) {
		api.session(f, false);
		List<Comment> all = byRoute.getOrDefault(route(f).destId, new ArrayList<Comment>());
		long size = number(f, "pageSize", 25), skip = f.get("recentTime") == null ? (number(f, "pageIndex", 1) - 1) * size : 0;
		long before = number(f, "recentTime", Long.MAX_VALUE);
		List<Comment> page = new ArrayList<Comment>();
		for (Comment c : all) {
			if (c.modifyTime < before && skip-- <= 0 && page.size() < size) {
				page.add(c);
			}
		}
		return Json.obj("commentList", rows(page));
	}

	private List<Object> rows(List<Comment> comments) {
		List<Object> l = new ArrayList<Object>();
		for (Comment c : comments) {
			Store.User u = store.users.get(c.userId);
			l.add(Json.obj("commentId", c.commentId, "commentUserId", c.userId, "commentNickName", u.nickName,
					"headImg", store.fileUrl(u.headImgId), "comment", c.comment, "modifyTime",
					String.valueOf(c.modifyTime)));
		}
		return l;
	}

	private Store.Route route(Form f) {
		Store.Route r = null;
		try {
			r = store.routes.get(Integer.valueOf(Api.need(f, "destId").trim()));
		} catch (NumberFormatException e) {
			// no such route
		}
		if (r == null) {
			throw new Api.Msg("目的地不存在");
		}
		return r;
	}

	private static long number(Form f, String name, long otherwise) {
		String v = f.get(name);
		try {
			return v == null ? otherwise : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new Api.Msg("参数格式不正确：" + name);
		}
	}
}
