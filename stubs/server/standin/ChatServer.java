// Stand-in for the app's chat server (XMPP, domain im.chatservice.example, rooms on
// muc.im.chatservice.example, the names SmackImpl uses), which cannot be had; written from the app's calls
// (SmackImpl and the stand-in Smack in stubs/java/org/jivesoftware). On 127.0.0.1 it:
// - logs users in with non-SASL jabber:iq:auth: user id and the password the app keeps as user_pwd
//   (passwordOf); a second login of the same user ends the first with <stream:error><conflict/>;
// - routes 1:1 messages to the user's connection with the sender's jid as from; a user without a connection
//   that has sent its first presence gets them (in order) a second after it does (SmackImpl adds its
//   listeners only after sending that presence);
// - answers ping (urn:xmpp:ping);
// - rooms: a unique room node (<unique xmlns="http://jabber.org/protocol/muc#unique">); the configuration
//   form (muc#owner query, jabber:x:data submit) creates the room with its name, image and members (the
//   sender plus muc#roomconfig_jids) and answers from the room jid with
//   <query xmlns="http://jabber.org/protocol/muc#owner"><notice>邀请了A、B加入群</notice></query> (the added
//   members' nicknames);
//   invites (muc#user <invite to=".."/>) add members and pass the invitation on; the admin query
//   (muc#admin items with affiliation none/outcast or role none) removes members (owner only); presence
//   unavailable to room/nick leaves; groupchat messages go to every other member, from room/<sender id>
//   with fromJid=<sender id>; members are kept whether online or not; the rooms are the Store's groups,
//   which the HTTP group endpoints (Friends) read and rename; room nodes are numbers within an int (the
//   app takes a room node as a notification id);
// - push() sends counters as <iq type="result"><query xmlns="jabber:iq:modify"><key>3</key>...</query></iq>
//   (type="string" on pushUnreadDes, unreadChatInfo and any value that is not a whole number) to a logged-in
//   user, like a message (after its first presence); a user not logged in gets none;
// - message() sends a chat message from an account of the server's (the orders' order notices).
// The custom fields of the app's stanzas (nickName, headUrl, roomName, roomUrl, fromJid, msginfoType on
// <message>; nickname, headimg, roomname on <presence>) are attributes and pass through unchanged.
// Everything is kept in memory.
package standin;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Function;

public class ChatServer {
	static final String DOMAIN = "im.chatservice.example";
	static final String MUC = "muc." + DOMAIN;
	static final String MUC_USER = "http://jabber.org/protocol/muc#user";
	static final String MUC_OWNER = "http://jabber.org/protocol/muc#owner";
	/** Counters whose values are text, not numbers. */
	static final Set<String> STRING_KEYS = new LinkedHashSet<>(Arrays.asList("pushUnreadDes", "unreadChatInfo"));

	private final Function<String, String> passwordOf;
	private final Store store;
	/** The logged-in connection of each user id. */
	private final Map<String, Session> sessions = new HashMap<>();
	/** Stanzas kept for users without an available connection, in order. */
	private final Map<String, List<String>> offline = new HashMap<>();
	private final Map<String, Room> rooms;
	private final Timer timer = new Timer("chat-offline", true);
	private long nextRoom = 100000000;
	private int nextId;

	static final class Room {
		String owner;
		volatile String name;
		String image;
		String desc;
		long createTime; // epoch seconds
		/** Synchronized: the HTTP group endpoints read it while the chat server changes it. */
		final Set<String> members = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
	}

	public ChatServer(Store store) {
		this.store = store;
		this.passwordOf = store::passwordOf;
		this.rooms = store.rooms;
	}

	public void start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread t = new Thread(new Session(socket), "chat " + socket.getPort());
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "chat-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** Sends the counters (jabber:iq:modify) to the user if logged in (once its first presence is handled). */
	public synchronized void push(String userId, Map<String, String> counters) {
		Session s = sessions.get(userId);
		if (s == null) {
			return;
		}
		ChatXml query = new ChatXml("query").set("xmlns", "jabber:iq:modify");
		for (Map.Entry<String, String> c : counters.entrySet()) {
			ChatXml e = new ChatXml(c.getKey()).text(c.getValue());
			if (STRING_KEYS.contains(c.getKey()) || !c.getValue().matches("-?\\d+")) {
				e.set("type", "string");
			}
			query.add(e);
		}
		deliver(userId, new ChatXml("iq").set("type", "result").set("id", "push" + ++nextId).set("from", DOMAIN)
				.set("to", s.jid).add(query).toString());
	}

	/** Sends a chat message from the account (e.g. the order-notice account) to the user, now or once available. */
	public synchronized void message(String fromId, String nickName, String toId, String body) {
		deliver(toId, new ChatXml("message").set("type", "chat").set("id", "msg" + ++nextId)
				.set("from", fromId + "@" + DOMAIN).set("to", toId + "@" + DOMAIN).set("nickName", nickName)
				.add(new ChatXml("body").text(body)).toString());
	}

	private final class Session implements Runnable {
		final Socket socket;
		final Writer out;
		String userId;
		String jid;
		boolean available;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		public void run() {
			try {
				ChatXml.Reader in = new ChatXml.Reader(socket.getInputStream());
				ChatXml e;
				while ((e = in.next()) != null) {
					if (e.name.equals("stream:stream")) {
						send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\""
								+ " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + DOMAIN + "\" id=\""
								+ Integer.toHexString(socket.getPort()) + "\" version=\"1.0\"><stream:features>"
								+ "<auth xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>");
					} else {
						handle(this, e);
					}
				}
			} catch (IOException | RuntimeException e) {
				// the connection is gone or sent what is not XML
			}
			closed(this);
		}

		void send(String xml) {
			synchronized (out) {
				try {
					out.write(xml);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private synchronized void closed(Session s) {
		s.send("</stream:stream>");
		s.close();
		if (s.userId != null) {
			sessions.remove(s.userId, s);
		}
	}

	private synchronized void handle(Session s, ChatXml e) {
		if (s.userId == null) {
			ChatXml query = e.child("query", "jabber:iq:auth");
			if (e.name.equals("iq") && query != null) {
				auth(s, e, query);
			}
			return;
		}
		if (e.name.equals("iq")) {
			iq(s, e);
		} else if (e.name.equals("message")) {
			message(s, e);
		} else if (e.name.equals("presence")) {
			presence(s, e);
		}
	}

	private void auth(Session s, ChatXml e, ChatXml query) {
		if ("get".equals(e.attr("type"))) {
			s.send(result(s, e).add(new ChatXml("query").set("xmlns", "jabber:iq:auth").add(new ChatXml("username"))
					.add(new ChatXml("password")).add(new ChatXml("resource"))).toString());
			return;
		}
		String user = query.childText("username");
		String resource = query.childText("resource");
		String stored = user == null ? null : passwordOf.apply(user);
		if (stored == null || !stored.equals(query.childText("password"))) {
			s.send(error(s, e, 401, "auth", "not-authorized"));
			return;
		}
		s.userId = user;
		s.jid = user + "@" + DOMAIN + "/" + (resource == null || resource.isEmpty() ? "standin" : resource);
		Session old = sessions.put(user, s);
		if (old != null) {
			System.out.println("chat: " + user + " logged in again, the first login ends (conflict)");
			old.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>"
					+ "</stream:stream>");
			old.close();
		} else {
			System.out.println("chat: " + s.jid + " logged in");
		}
		s.send(result(s, e).toString());
	}

	private void iq(Session s, ChatXml e) {
		String type = e.attr("type");
		if (!"get".equals(type) && !"set".equals(type)) {
			return;
		}
		String to = e.attr("to");
		ChatXml child = e.children.isEmpty() ? new ChatXml("none") : e.children.get(0);
		String ns = child.attr("xmlns");
		if ("urn:xmpp:ping".equals(ns)) {
			s.send(result(s, e).toString());
		} else if ("http://jabber.org/protocol/muc#unique".equals(ns) && MUC.equals(to)) {
			String node;
			do {
				node = String.valueOf(nextRoom++);
			} while (rooms.containsKey(node));
			s.send(result(s, e).add(new ChatXml("unique").set("xmlns", ns).text(node)).toString());
		} else if (MUC_OWNER.equals(ns) && isRoom(to)) {
			configure(s, e, child);
		} else if ("http://jabber.org/protocol/muc#admin".equals(ns) && isRoom(to)) {
			kick(s, e, child);
		} else {
			s.send(error(s, e, 501, "cancel", "feature-not-implemented"));
		}
	}

	/** The configuration form creates the room (or sets it again, for its owner). */
	private void configure(Session s, ChatXml e, ChatXml query) {
		String node = node(e.attr("to"));
		Room room = rooms.get(node);
		if (room != null && !room.owner.equals(s.userId)) {
			s.send(error(s, e, 403, "auth", "forbidden"));
			return;
		}
		Map<String, String> fields = new HashMap<>();
		ChatXml form = query.child("x", "jabber:x:data");
		for (ChatXml field : form == null ? new ArrayList<ChatXml>() : form.children) {
			fields.put(field.attr("var"), field.childText("value"));
		}
		if (room == null) {
			room = new Room();
			room.owner = s.userId;
			room.createTime = System.currentTimeMillis() / 1000;
			room.members.add(s.userId);
			rooms.put(node, room);
		}
		room.name = fields.get("muc#roomconfig_roomname");
		room.image = fields.get("muc#roomconfig_roomimg");
		room.desc = fields.get("muc#roomconfig_roomdesc");
		List<String> added = new ArrayList<>();
		for (String id : ids(fields.get("muc#roomconfig_jids"))) {
			if (room.members.add(id)) {
				Store.User u = store.users.get(id);
				added.add(u != null && u.nickName != null ? u.nickName : id);
			}
		}
		ChatXml answer = new ChatXml("query").set("xmlns", MUC_OWNER);
		if (!added.isEmpty()) {
			answer.add(new ChatXml("notice").text("邀请了" + String.join("、", added) + "加入群"));
		}
		System.out.println("chat: room " + node + " (" + room.name + ") members " + room.members);
		s.send(result(s, e).set("from", node + "@" + MUC).add(answer).toString());
	}

	/** The admin query: items with affiliation none/outcast or role none leave the room (owner only). */
	private void kick(Session s, ChatXml e, ChatXml query) {
		Room room = rooms.get(node(e.attr("to")));
		if (room == null) {
			s.send(error(s, e, 404, "cancel", "item-not-found"));
			return;
		}
		if (!room.owner.equals(s.userId)) {
			s.send(error(s, e, 403, "auth", "forbidden"));
			return;
		}
		for (ChatXml item : query.children) {
			if ("none".equals(item.attr("affiliation")) || "outcast".equals(item.attr("affiliation"))
					|| "none".equals(item.attr("role"))) {
				room.members.removeAll(ids(item.attr("jid")));
			}
		}
		s.send(result(s, e).toString());
	}

	private void message(Session s, ChatXml e) {
		String to = e.attr("to");
		if (to == null) {
			return;
		}
		if (isRoom(to)) {
			String node = node(to);
			String roomJid = node + "@" + MUC;
			Room room = rooms.get(node);
			ChatXml x = e.child("x", MUC_USER);
			ChatXml invite = x == null ? null : x.child("invite", null);
			if (room == null) {
				s.send(error(s, e, 404, "cancel", "item-not-found"));
			} else if (!room.members.contains(s.userId)) {
				s.send(invite != null ? error(s, e, 403, "auth", "forbidden")
						: error(s, e, 406, "modify", "not-acceptable"));
			} else if (invite != null) {
				for (String id : ids(invite.attr("to"))) {
					room.members.add(id);
					ChatXml passed = new ChatXml("invite").set("from", s.jid);
					if (invite.child("reason", null) != null) {
						passed.add(invite.child("reason", null));
					}
					deliver(id, new ChatXml("message").set("from", roomJid).set("to", id + "@" + DOMAIN)
							.add(new ChatXml("x").set("xmlns", MUC_USER).add(passed)).toString());
				}
			} else if ("groupchat".equals(e.attr("type"))) {
				for (String id : room.members) {
					if (!id.equals(s.userId)) {
						deliver(id, e.copy().set("from", roomJid + "/" + s.userId).set("to", id + "@" + DOMAIN)
								.set("fromJid", s.userId).toString());
					}
				}
			}
		} else if (to.split("/")[0].endsWith("@" + DOMAIN)) {
			deliver(to.substring(0, to.indexOf('@')), e.copy().set("from", s.jid).toString());
		}
	}

	private void presence(final Session s, ChatXml e) {
		String to = e.attr("to");
		if (to == null) {
			if (e.attr("type") == null && !s.available) {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						becomeAvailable(s);
					}
				}, 1000);
			}
		} else if (isRoom(to) && "unavailable".equals(e.attr("type"))) {
			Room room = rooms.get(node(to));
			if (room != null) {
				room.members.remove(s.userId);
				if (room.members.isEmpty()) {
					rooms.remove(node(to));
				}
			}
		}
	}

	private synchronized void becomeAvailable(Session s) {
		if (sessions.get(s.userId) == s && !s.available) {
			s.available = true;
			List<String> kept = offline.remove(s.userId);
			if (kept != null) {
				for (String xml : kept) {
					s.send(xml);
				}
			}
		}
	}

	private void deliver(String userId, String xml) {
		Session s = sessions.get(userId);
		if (s != null && s.available) {
			s.send(xml);
		} else {
			offline.computeIfAbsent(userId, k -> new ArrayList<>()).add(xml);
		}
	}

	private static ChatXml result(Session s, ChatXml e) {
		return new ChatXml("iq").set("type", "result").set("id", e.attr("id")).set("from", e.attr("to"))
				.set("to", s.jid);
	}

	private static String error(Session s, ChatXml e, int code, String type, String condition) {
		return new ChatXml(e.name).set("type", "error").set("id", e.attr("id")).set("from", e.attr("to"))
				.set("to", s.jid).add(new ChatXml("error").set("code", String.valueOf(code)).set("type", type)
						.add(new ChatXml(condition).set("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas")))
				.toString();
	}

	private static boolean isRoom(String jid) {
		return jid != null && jid.split("/")[0].endsWith("@" + MUC);
	}

	private static String node(String jid) {
		return jid.substring(0, jid.indexOf('@'));
	}

	/** User ids from a comma-separated list of ids or jids. */
	private static List<String> ids(String jids) {
		List<String> ids = new ArrayList<>();
		for (String j : jids == null ? new String[0] : jids.split(",")) {
			String id = j.trim().split("@")[0];
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}
}
