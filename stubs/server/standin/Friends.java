// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/): friends and groups.
// Friend requests (user/sayHello) wait for the other user's answer (user/answerReq: accept makes the two
// friends on both sides, refuse ends the request); each user sees the requests to and from them
// (user/getNewFriendList) until they delete them (user/deleteNewFriend). A new request is pushed to its target
// over the chat server (friendAdded with converReqCount, the requests waiting for them), an accepted one to its
// sender (conversactionCount, their contacts reload). User search (common/searchUser) by phone, id or part of
// the nickname. The groups are the chat server's rooms (Store.rooms): a member's groups (user/getMyGroupList),
// one group with its members (user/getGroupInfo, user/getGroupMemberList; groupActor "3" for the owner),
// renaming by the owner (user/modifyGroupName). Chat receipts (im/messageReceived: the session user must be
// the receiver; recUnreadChatInfo) are acknowledged.
// admin/push sends the counters given as fields to a user over the chat server (jabber:iq:modify), as the
// server's other parts do (a test stands for them).
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Friends implements Api.Area {

	/** A friend request: status 1 waiting, 2 accepted, 3 refused. */
	static final class Req {
		String id, from, to, content;
		int status = 1;
		long modifyTime; // ms, also the paging key
		final Set<String> deletedBy = new HashSet<String>();
	}

	private final Store store;
	private final Api api;
	private final List<Req> reqs = new ArrayList<Req>();
	private int nextReq = 1;
	private long lastTime;

	Friends(Store store, Api api) {
		this.store = store;
		this.api = api;
	}

	@Override
	public synchronized Object dispatch(String path, Form f) {
		switch (path) {
		case "user/sayHello": return sayHello(f);
		case "user/getNewFriendList": return getNewFriendList(f);
		case "user/answerReq": return answerReq(f);
		case "user/deleteNewFriend": return deleteNewFriend(f);
		case "user/getFriendList": return getFriendList(f);
		case "common/searchUser": return searchUser(f);
		case "user/getMyGroupList": return getMyGroupList(f);
		case "user/getGroupInfo": return getGroupInfo(f);
		case "user/getGroupMemberList": return getGroupMemberList(f);
		case "user/modifyGroupName": return modifyGroupName(f);
		case "im/messageReceived": return messageReceived(f);
		case "recUnreadChatInfo": api.session(f, true); return Api.ack();
		case "admin/push": return push(f);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- friend requests

	private Object sayHello(Form f) {
		Store.User me = api.session(f, true);
		Store.User to = user(Api.need(f, "friendUserId"));
		if (to == me) {
			throw new Api.Msg("不能添加自己为好友");
		}
		if (me.friends.contains(to.userId)) {
			throw new Api.Msg("你们已经是好友了");
		}
		Req r = null;
		for (Req q : reqs) {
			if (q.status == 1 && q.from.equals(me.userId) && q.to.equals(to.userId)) {
				r = q;
			}
		}
		if (r == null) {
			r = new Req();
			r.id = String.valueOf(nextReq++);
			r.from = me.userId;
			r.to = to.userId;
		}
		reqs.remove(r);
		reqs.add(r);
		r.content = f.get("content");
		r.modifyTime = now();
		r.deletedBy.clear();
		int waiting = 0;
		for (Req q : reqs) {
			if (q.status == 1 && q.to.equals(to.userId)) {
				waiting++;
			}
		}
		Map<String, String> counters = new LinkedHashMap<String, String>();
		counters.put("converReqCount", String.valueOf(waiting));
		counters.put("friendAdded", "1");
		pushAll(to.userId, counters);
		return Api.ack();
	}

	private Object getNewFriendList(Form f) {
		Store.User me = api.session(f, true);
		int pageSize = Integer.parseInt(Api.need(f, "pageSize"));
		String recentTime = f.get("recentTime");
		List<Object> list = new ArrayList<Object>();
		for (int i = reqs.size() - 1; i >= 0 && list.size() < pageSize; i--) {
			Req r = reqs.get(i);
			if (!mine(r, me) || recentTime != null && r.modifyTime >= Long.parseLong(recentTime)) {
				continue;
			}
			Store.User from = store.users.get(r.from), to = store.users.get(r.to);
			Store.User other = from == me ? to : from;
			int status = r.status != 1 ? r.status : from == me ? 4 : 1;
			list.add(Json.obj("id", r.id, "reqUserId", from.userId, "reqNickName", from.nickName, "targetUserId",
					to.userId, "targetNickName", to.nickName, "headImg", store.fileUrl(other.headImgId), "reqContent",
					r.content, "status", status, "modifyTime", String.valueOf(r.modifyTime)));
		}
		return Json.obj("requestList", list);
	}

	private Object answerReq(Form f) {
		Store.User me = api.session(f, true);
		Req r = req(f, me);
		String status = Api.need(f, "status");
		if (!"1".equals(status) && !"2".equals(status)) {
			throw new Api.Msg("参数错误：status");
		}
		if (r.status != 1 || !r.to.equals(me.userId)) {
			throw new Api.Msg("该申请已处理");
		}
		r.modifyTime = now();
		if ("2".equals(status)) {
			r.status = 3;
			return Api.ack();
		}
		r.status = 2;
		me.friends.add(r.from);
		store.users.get(r.from).friends.add(me.userId);
		store.push(r.from, "conversactionCount", "1");
		return Api.ack();
	}

	private Object deleteNewFriend(Form f) {
		Store.User me = api.session(f, true);
		req(f, me).deletedBy.add(me.userId);
		return Api.ack();
	}

	private Object getFriendList(Form f) {
		Store.User me = api.session(f, true);
		List<Object> list = new ArrayList<Object>();
		for (String id : new ArrayList<String>(me.friends)) {
			Store.User u = store.users.get(id);
			list.add(Json.obj("id", u.userId, "userId", u.userId, "nickName", u.nickName, "headImg",
					store.fileUrl(u.headImgId), "orientHeadImg", store.fileUrl(u.headImgId)));
		}
		return Json.obj("friendConversationList", list);
	}

	private Object searchUser(Form f) {
		api.session(f, false);
		String keyword = Api.need(f, "keyword").trim();
		List<Object> list = new ArrayList<Object>();
		for (Store.User u : store.users.values()) {
			if (keyword.equals(u.phoneNum) || keyword.equals(u.userId)
					|| u.nickName != null && u.nickName.contains(keyword)) {
				list.add(Json.obj("userId", u.userId, "nickName", u.nickName, "headImg", store.fileUrl(u.headImgId)));
			}
		}
		return Json.obj("userList", list);
	}

	// ---------------------------------------------------------------- groups

	private Object getMyGroupList(Form f) {
		Store.User me = api.session(f, true);
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, ChatServer.Room> e : store.rooms.entrySet()) {
			List<String> members = members(e.getValue());
			if (members.contains(me.userId)) {
				Map<String, Object> g = group(e.getKey(), e.getValue(), me, members);
				g.put("id", e.getKey());
				list.add(g);
			}
		}
		return Json.obj("groupList", list);
	}

	private Object getGroupInfo(Form f) {
		Store.User me = api.session(f, true);
		String node = Api.need(f, "groupId");
		ChatServer.Room room = room(node, me);
		List<String> members = members(room);
		Map<String, Object> g = group(node, room, me, members);
		Store.User owner = store.users.get(room.owner);
		g.put("memberCreateUserId", owner.userId);
		g.put("memberCreateNickName", owner.nickName);
		g.put("memberCreateHeadImg", store.fileUrl(owner.headImgId));
		g.put("adminCount", "1");
		g.put("groupNotice", "");
		g.put("membersList", people(members));
		return Json.obj("groupInfo", g);
	}

	private Object getGroupMemberList(Form f) {
		Store.User me = api.session(f, true);
		ChatServer.Room room = room(Api.need(f, "groupId"), me);
		List<String> others = members(room);
		List<String> owner = new ArrayList<String>();
		if (others.remove(room.owner)) {
			owner.add(room.owner);
		}
		return Json.obj("creatersList", people(owner), "membersList", people(others));
	}

	private Object modifyGroupName(Form f) {
		Store.User me = api.session(f, true);
		ChatServer.Room room = room(Api.need(f, "groupId"), me);
		if (!room.owner.equals(me.userId)) {
			throw new Api.Msg("没有权限");
		}
		room.name = Api.need(f, "newName").trim();
		return Api.ack();
	}

	private Map<String, Object> group(String node, ChatServer.Room room, Store.User me, List<String> members) {
		return Json.obj("groupId", node, "groupNode", node, "groupTitle", room.name, "groupActor",
				room.owner.equals(me.userId) ? "3" : "1", "headImg", room.image, "orientHeadImg", room.image, "count",
				String.valueOf(members.size()), "createTime", String.valueOf(room.createTime), "groupDes",
				room.desc == null ? "" : room.desc);
	}

	/** The room the user is in, by its node (or jid). */
	private ChatServer.Room room(String node, Store.User me) {
		ChatServer.Room room = store.rooms.get(node.split("@")[0]);
		if (room == null || !members(room).contains(me.userId)) {
			throw new Api.Msg("你不在该群组中");
		}
		return room;
	}

	private static List<String> members(ChatServer.Room room) {
		synchronized (room.members) {
			return new ArrayList<String>(room.members);
		}
	}

	private List<Object> people(List<String> ids) {
		List<Object> list = new ArrayList<Object>();
		for (String id : ids) {
			Store.User u = store.users.get(id);
			if (u != null) {
				list.add(Json.obj("userId", u.userId, "nickName", u.nickName, "headImg", store.fileUrl(u.headImgId),
						"orientHeadImg", store.fileUrl(u.headImgId)));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- chat receipts, counter pushes

	private Object messageReceived(Form f) {
		Store.User me = api.session(f, true);
		if (!me.userId.equals(Api.need(f, "receiver").split("@")[0])) {
			throw new Api.Msg("不是发给你的消息");
		}
		Api.need(f, "packetId");
		return Api.ack();
	}

	private Object push(Form f) {
		Map<String, String> counters = new LinkedHashMap<String, String>(f.fields);
		String userId = user(counters.remove("userId")).userId;
		pushAll(userId, counters);
		return Api.ack();
	}

	private void pushAll(String userId, Map<String, String> counters) {
		if (store.pusher != null) {
			store.pusher.accept(userId, counters);
		}
	}

	// ---------------------------------------------------------------- helpers

	private Store.User user(String userId) {
		Store.User u = userId == null ? null : store.users.get(userId);
		if (u == null) {
			throw new Api.Msg("用户不存在");
		}
		return u;
	}

	private static boolean mine(Req r, Store.User me) {
		return (r.from.equals(me.userId) || r.to.equals(me.userId)) && !r.deletedBy.contains(me.userId);
	}

	private Req req(Form f, Store.User me) {
		String id = Api.need(f, "id");
		for (Req r : reqs) {
			if (r.id.equals(id) && mine(r, me)) {
				return r;
			}
		}
		throw new Api.Msg("该申请不存在");
	}

	private long now() {
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		return lastTime;
	}
}
