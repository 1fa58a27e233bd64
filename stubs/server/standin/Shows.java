// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/): the shows
// (晒场) area: shows with their images, likes per user, comments and replies, shares, and reports.
// A like, comment or reply on someone's show counts in the author's unreadReplies chat push.
// Show images also go to the author's Store.User.showImgs (the Me tab's photo row).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Shows implements Api.Area {

	private static final class Show {
		String showId, userId, type, title, topicContent, phoneType;
		long modifyTime; // epoch seconds, distinct per show (the feed's recentTime cursor)
		List<String> imgs;
		Set<String> praisedBy = new HashSet<String>();
		int shareCount;
		List<Comment> comments = new ArrayList<Comment>(); // newest first
	}

	private static final class Comment {
		String commentId, showId, userId, toUserId, comment, phoneType;
		long modifyTime;
	}

	private final Store store;
	private final Api api;
	/** Newest first. */
	private final List<Show> shows = new ArrayList<Show>();
	private final Map<String, Comment> comments = new HashMap<String, Comment>();
	private final Map<String, Integer> unreadReplies = new HashMap<String, Integer>();
	private final List<String> reports = new ArrayList<String>();
	private int nextShowId = 1, nextCommentId = 1;
	private long lastTime;

	Shows(Store store, Api api) {
		this.store = store;
		this.api = api;
	}

	@Override
	public Object dispatch(String path, Form f) throws IOException {
		switch (path) {
		case "show/uploadShowImgFile": return upload(f);
		case "show/publishShow": return publish(f);
		case "common/getMainShowList": return list(f, api.session(f, false), null);
		case "user/getMyShowList": return list(f, api.session(f, true), f.get("userId"));
		case "common/getUserShowList": return list(f, api.session(f, false), user(Api.need(f, "targetUserId")).userId);
		case "common/getShowDetail": return detail(f);
		case "common/getShowComments": return commentPage(f);
		case "show/praiseShow": return praise(f, true);
		case "show/unpraiseShow": return praise(f, false);
		case "show/shareShow": return share(f);
		case "comment/newShowComment": return newComment(f);
		case "show/delShowComment": return delComment(f);
		case "show/delShow": return delShow(f);
		case "report/reportSomeBody": return report(f);
		default: return null;
		}
	}

	private Object upload(Form f) throws IOException {
		Map<String, Object> file = api.upload(f, true);
		return Json.obj("fileUploadId", file.get("fileUploadId"), "thumbUrl", file.get("headImg"), "orientUrl",
				file.get("headImg"));
	}

	private Object publish(Form f) {
		Store.User u = api.session(f, true);
		Show s = new Show();
		s.title = Api.need(f, "title").trim();
		s.topicContent = f.get("topicContent") == null ? "" : f.get("topicContent").trim();
		s.imgs = f.get("imgList") == null ? new ArrayList<String>() : api.imgIds(f.get("imgList"));
		if (s.title.isEmpty() || s.topicContent.isEmpty() && s.imgs.isEmpty()) {
			throw new Api.Msg("说点什么吧");
		}
		if (s.imgs.size() > 9) {
			throw new Api.Msg("最多9张图片");
		}
		s.showId = String.valueOf(nextShowId++);
		s.userId = u.userId;
		s.type = f.get("type");
		s.phoneType = f.get("phoneType");
		s.modifyTime = lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
		shows.add(0, s);
		u.showImgs.addAll(0, s.imgs);
		return Api.ack();
	}

	/** A page of shows, newest first: of one user (userId) or all; by recentTime when sent, else by pageIndex. */
	private Object list(Form f, Store.User me, String userId) {
		int size = number(f, "pageSize", 10), index = number(f, "pageIndex", 1);
		String recent = f.get("recentTime");
		long before = recent == null ? Long.MAX_VALUE : number(f, "recentTime", 0L);
		int skip = recent == null ? (index - 1) * size : 0;
		List<Object> page = new ArrayList<Object>();
		for (Show s : shows) {
			if ((userId == null || userId.equals(s.userId)) && s.modifyTime < before && skip-- <= 0
					&& page.size() < size) {
				page.add(post(s, me, false));
			}
		}
		return Json.obj("ack", "200", "sysTime", String.valueOf(System.currentTimeMillis() / 1000), "warned", "0",
				"postList", page);
	}

	private Map<String, Object> post(Show s, Store.User me, boolean withComments) {
		Store.User a = store.users.get(s.userId);
		List<Object> imgs = new ArrayList<Object>();
		for (String id : s.imgs) {
			String url = store.fileUrl(id);
			imgs.add(Json.obj("fileUploadId", id, "thumbUrl", url, "orientUrl", url));
		}
		Map<String, Object> m = Json.obj("showId", s.showId, "userInfo", Json.obj("userId", a.userId, "nickName",
				a.nickName, "headImg", store.fileUrl(a.headImgId), "sex", Integer.parseInt(a.sex)), "isPraised",
				me != null && s.praisedBy.contains(me.userId) ? 1 : 0, "modifyTime", String.valueOf(s.modifyTime),
				"phoneType", s.phoneType, "title", s.title, "topicContent", s.topicContent, "commentCount",
				String.valueOf(s.comments.size()), "shareCount", String.valueOf(s.shareCount), "praiseCount",
				String.valueOf(s.praisedBy.size()), "imgList", imgs);
		if (withComments) {
			m.put("commentList", comments(s, 1, 10));
		}
		return m;
	}

	private List<Object> comments(Show s, int index, int size) {
		List<Object> l = new ArrayList<Object>();
		for (int i = (index - 1) * size; i >= 0 && i < s.comments.size() && l.size() < size; i++) {
			Comment c = s.comments.get(i);
			Store.User u = store.users.get(c.userId), to = c.toUserId == null ? null : store.users.get(c.toUserId);
			l.add(Json.obj("commentId", c.commentId, "commentUserId", c.userId, "commentNickName", u.nickName,
					"headImg", store.fileUrl(u.headImgId), "toUserId", c.toUserId, "toNickName",
					to == null ? null : to.nickName, "comment", c.comment, "modifyTime", String.valueOf(c.modifyTime),
					"phoneType", c.phoneType));
		}
		return l;
	}

	private Object detail(Form f) {
		return Json.obj("ack", "200", "postInfo", post(show(f), api.session(f, false), true));
	}

	private Object commentPage(Form f) {
		api.session(f, false);
		return Json.obj("commentList", comments(show(f), number(f, "pageIndex", 1), number(f, "pageSize", 10)));
	}

	private Object praise(Form f, boolean on) {
		Store.User u = api.session(f, true);
		Show s = show(f);
		if (on ? !s.praisedBy.add(u.userId) : !s.praisedBy.remove(u.userId)) {
			throw new Api.Msg(on ? "已经赞过了" : "还没有赞过");
		}
		if (on) {
			replied(s.userId, u);
		}
		return Api.ack();
	}

	private Object share(Form f) {
		api.session(f, true);
		Show s = show(f);
		number(f, "platType", 0);
		s.shareCount++;
		return Api.ack();
	}

	private Object newComment(Form f) {
		Store.User u = api.session(f, true);
		Show s = show(f);
		Comment c = new Comment();
		c.comment = Api.need(f, "comment").trim();
		if (c.comment.isEmpty()) {
			throw new Api.Msg("说点什么吧");
		}
		if (f.get("parentId") != null) {
			Comment parent = comments.get(f.get("parentId"));
			if (parent == null || !parent.showId.equals(s.showId)) {
				throw new Api.Msg("回复的评论不存在");
			}
			c.toUserId = parent.userId;
		}
		c.commentId = String.valueOf(nextCommentId++);
		c.showId = s.showId;
		c.userId = u.userId;
		c.phoneType = s.phoneType;
		c.modifyTime = System.currentTimeMillis() / 1000;
		s.comments.add(0, c);
		comments.put(c.commentId, c);
		replied(s.userId, u);
		return Api.ack();
	}

	private Object delComment(Form f) {
		Store.User u = api.session(f, true);
		Comment c = comments.get(Api.need(f, "commentId"));
		Show s = c == null ? null : showById(c.showId);
		if (s == null) {
			throw new Api.Msg("评论不存在");
		}
		if (!u.userId.equals(c.userId) && !u.userId.equals(s.userId)) {
			throw new Api.Msg("只能删除自己的评论");
		}
		s.comments.remove(c);
		comments.remove(c.commentId);
		return Api.ack();
	}

	private Object delShow(Form f) {
		Store.User u = api.session(f, true);
		Show s = show(f);
		if (!u.userId.equals(s.userId)) {
			throw new Api.Msg("只能删除自己的帖子");
		}
		shows.remove(s);
		for (Comment c : s.comments) {
			comments.remove(c.commentId);
		}
		u.showImgs.removeAll(s.imgs);
		return Api.ack();
	}

	private Object report(Form f) {
		Store.User u = api.session(f, true);
		Store.User target = user(Api.need(f, "targetUserId"));
		String line = new java.util.Date() + " " + u.userId + " -> " + target.userId + " " + Api.need(f, "content");
		reports.add(line);
		System.out.println("REPORT " + line);
		return Api.ack();
	}

	/** A like, comment or reply by someone else counts in the author's unreadReplies push. */
	private void replied(String authorId, Store.User by) {
		if (!authorId.equals(by.userId)) {
			Integer n = unreadReplies.get(authorId);
			unreadReplies.put(authorId, n = n == null ? 1 : n + 1);
			store.push(authorId, "unreadReplies", String.valueOf(n));
		}
	}

	private Show show(Form f) {
		Show s = showById(Api.need(f, "showId"));
		if (s == null) {
			throw new Api.Msg("帖子不存在或已删除");
		}
		return s;
	}

	private Show showById(String showId) {
		for (Show s : shows) {
			if (s.showId.equals(showId)) {
				return s;
			}
		}
		return null;
	}

	private Store.User user(String userId) {
		Store.User u = store.users.get(userId);
		if (u == null) {
			throw new Api.Msg("用户不存在");
		}
		return u;
	}

	private static int number(Form f, String name, int otherwise) {
		return (int) number(f, name, (long) otherwise);
	}

	private static long number(Form f, String name, long otherwise) {
		String v = f.get(name);
		if (v == null) {
			return otherwise;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new Api.Msg("参数格式不正确：" + name);
		}
	}
}
