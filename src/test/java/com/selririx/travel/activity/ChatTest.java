/*
 * Tests the app's conversation list, one-to-one and group chat, room management and forwarding
 * against a real chat server. Every test registers and signs in a fresh app user through StandIn,
 * starts the app's chat service with startChat and uses Peer objects as the other users, each with
 * its own connection and a queue of the messages it receives. stopChat runs before and after every
 * test, destroying the service and clearing the manager singletons so no state leaks between
 * users. Assertions read the visible list rows through Device and wait on background work with
 * StandIn.await.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.find;
import static com.selririx.travel.Device.items;
import static com.selririx.travel.Device.row;
import static com.selririx.travel.Device.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.manager.MulChatManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.MessageModel;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.service.MainService;
import com.selririx.travel.smack.SmackImpl;
import com.selririx.travel.utils.MD5Util;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.vo.Friend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Conversations, 1:1 and group chat, forwarding (J38-J41), with other users on their own chat connections. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Another user, logged in to the chat server elsewhere (its own connection). */
	public static final class Peer {
		/**
		 * phone comes from registration; userId and token come from the userLogin reply, and
		 * userId is also the chat login name.
		 */
		public final String phone, userId, token, nickName;
		final XMPPConnection conn;
		/**
		 * Filled by the packet listener on the connection's thread and drained by next on the test
		 * thread, hence a thread-safe queue.
		 */
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

		public Peer(String nickName) {
			this.nickName = nickName;
			phone = StandIn.register(nickName);
			String reply = StandIn.post("common/userLogin", "phoneNum", phone, "password",
					MD5Util.getMD5(StandIn.PASSWORD));
			userId = StandIn.field(reply, "userId");
			token = StandIn.field(reply, "token");
			conn = new XMPPConnection(new ConnectionConfiguration("im.chatservice.example", 5222,
					"im.chatservice.example"));
			try {
				conn.connect();
				// Logs in with the user id and the same MD5 password the app sends, under the
				// resource "peer".
				conn.login(userId, MD5Util.getMD5(StandIn.PASSWORD), "peer");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The listener is added before presence is announced, so messages delivered on going
			// online are not lost; the filter makes the cast to Message hold.
			conn.addPacketListener(p -> inbox.add((Message) p), new PacketTypeFilter(Message.class));
			conn.sendPacket(new Presence(Presence.Type.available));
		}

		/** An API call in this user's session. */
		public String post(String path, String... fields) {
			return StandIn.postAs(userId, token, path, fields);
		}

		/** Sends a chat message to the user; returns its packet id. */
		public String send(String to, String body) {
			// Null room name and image because a one-to-one message carries neither.
			return send(to, null, null, body);
		}

		/** Sends a chat (to a user id) or group (to a room jid, with its name and image) message; returns its packet id. */
		public String send(String to, String roomName, String roomUrl, String body) {
			Message m = new Message();
			m.setRoomName(roomName);
			m.setRoomUrl(roomUrl);
			// A target containing "@" is taken as a room jid and sent as groupchat; a bare user id
			// gets the chat domain appended and goes as a chat.
			m.setType(to.contains("@") ? Message.Type.groupchat : Message.Type.chat);
			m.setTo(to.contains("@") ? to : to + "@im.chatservice.example");
			m.setFromJid(userId);
			m.setNickName(nickName);
			m.setBody(body);
			conn.sendPacket(m);
			// Tests use this id to look the message up in the app's store, as with isExist.
			return m.getPacketID();
		}

		/** Creates a room with the members (user ids) as SmackImpl does; returns its jid. */
		public String createRoom(String name, String... members) {
			try {
				// The node is the child element XML of the unique-id reply, placed before the
				// group-chat service domain to form the room jid.
				return roomAt(ServiceDiscoveryManager.getInstanceFor(conn).getUniqueId("muc.im.chatservice.example")
						.getChildElementXML() + "@muc.im.chatservice.example", name, members);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		/** Creates the room with that jid; returns it. */
		public String roomAt(String jid, String name, String... members) {
			Form form = RoomInfo.getDefaultForm();
			form.setAnswer("muc#roomconfig_roomname", name);
			// Members go in as one comma-joined string of user ids.
			form.setAnswer("muc#roomconfig_jids", String.join(",", members));
			try {
				new MultiUserChat(conn, jid).sendConfigurationForm(form);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return jid;
		}

		/** Removes the member from the room and tells them, as SmackImpl's deleteMembers and SendtoOtherYourDeleted do. */
		public void remove(String jid, String userId) {
			MUCAdmin iq = new MUCAdmin();
			iq.setType(IQ.Type.SET);
			iq.setTo(jid);
			// Affiliation "none" with no role is what takes the member out of the room.
			MUCAdmin.Item item = new MUCAdmin.Item("none", null);
			item.setJid(userId + "@im.chatservice.example");
			iq.addItem(item);
			try {
				conn.request(iq);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The app learns of its removal from this encoded text, which carries the room jid.
			send(userId, Utils.encodeText("你已被移除出群组", jid));
		}

		/** The next message that reaches this user. */
		public Message next() {
			try {
				// Waits up to 15 s, then fails the test naming the user that got nothing.
				Message m = inbox.poll(15, TimeUnit.SECONDS);
				assertNotNull("no message reached " + userId, m);
				return m;
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}

		public void close() {
			conn.disconnect();
		}
	}

	/**
	 * Shared by startChat and stopChat; null when no service is running.
	 */
	private static ServiceController<MainService> service;

	/** Starts the chat service MainActivity asked for, as Android would; waits until it is logged in to the chat server. */
	public static void startChat() {
		// Remembers the current connection so awaitChat cannot be satisfied by one left from an
		// earlier test.
		SmackImpl before = SmackImpl.getInstance();
		service = Device.startMainService();
		awaitChat(before);
	}

	/** Waits until a chat connection newer than before is logged in. */
	public static void awaitChat(SmackImpl before) {
		StandIn.await(() -> SmackImpl.getInstance() != before && SmackImpl.getInstance().isAuthenticated());
	}

	/** Stops the chat service of the test (its connection ends); the next test's app opens its own user's database. */
	public static void stopChat() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		// Clearing the singletons makes the next getInstance build new managers for the next
		// user's database instead of reusing this one's.
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		MulChatManager.mulChatManager = null;
	}

	/** The 消息 tab's conversation list. */
	public static ListView conversations(MainActivity main) {
		// Child 2 of the tab widget is the 消息 tab; idling the looper lets its screen attach before
		// the list is looked up.
		main.mTabWidget.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(R.id.lv_chatlist);
	}

	public static String groupNode(String jid) {
		return jid.split("@")[0];
	}

	@Before
	public void fresh() {
		stopChat();
	}

	@After
	public void stop() {
		stopChat();
	}

	@Test
	public void theConversationsAreListedNewestFirstWithTheirUnreadCounts() throws InterruptedException {
		MainActivity main = StandIn.newUser("丙");
		String me = Engine.getInstance().getUserId(main);
		startChat();
		ListView list = conversations(main);
		Peer b = new Peer("丁"), c = new Peer("戊");
		b.send(me, Utils.encodeText("第一条"));
		b.send(me, Utils.encodeText("第二条"));
		// Two messages from one sender make a single row with unread count "2".
		StandIn.await(() -> items(list) == 1 && "2".equals(row(list, 0, R.id.tvUnreadCount)));
		Thread.sleep(1100); // a conversation's time is in whole seconds
		c.send(me, Utils.encodeText("第三条"));
		// A second sender adds a second row, sorted above the first because its time is at least
		// one whole second later.
		StandIn.await(() -> items(list) == 2);
		assertEquals("戊", row(list, 0, R.id.tvNickName));
		assertEquals("1", row(list, 0, R.id.tvUnreadCount));
		assertEquals("丁", row(list, 1, R.id.tvNickName));
		assertEquals("第二条", row(list, 1, R.id.tvContent));
		// The indicator on the 消息 tab shows while unread messages exist.
		assertEquals(View.VISIBLE, main.mTabWidget.getChildAt(2).findViewById(R.id.indicate_img).getVisibility());

		// order notices come from the order-notice account, which the server pushes
		Thread.sleep(1100);
		// The server pushes the notice as unread chat info from account 10000, not over a chat
		// connection.
		StandIn.post("admin/push", "userId", me, "unreadChatInfo", "{\"fromId\":\"10000\",\"userName\":\"订单通知\","
				+ "\"headImg\":\"\",\"type\":\"text\",\"createTime\":1,\"msg\":\"您有一个新订单\"}");
		StandIn.await(() -> items(list) == 3);
		assertEquals("订单通知", row(list, 0, R.id.tvContentTitle));
		tap(list, 0);
		Intent notices = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderNoticeInfoActivity.class.getName(), notices.getComponent().getClassName());
		// Tapping the notice row opens the order-notice screen for account 10000 rather than a
		// chat.
		assertEquals("10000", ((Friend) notices.getSerializableExtra("friend")).getUserId());
		b.close();
		c.close();
	}

	@Test
	public void aMessageReachesTheOtherUserAndTheReplyShowsInTheOpenChat() {
		MainActivity main = StandIn.newUser("甲");
		String me = Engine.getInstance().getUserId(main);
		Peer b = new Peer("乙");
		b.send(me, Utils.encodeText("你好"));  // before the app is on the chat server: kept until it logs in
		startChat();
		ListView list = conversations(main);
		StandIn.await(() -> items(list) == 1);
		assertEquals("乙", row(list, 0, R.id.tvNickName));
		assertEquals("你好", row(list, 0, R.id.tvContent));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's user id parsed as an int, one notification per
		// sender.
		assertNotNull(shadowOf(nm).getNotification(Integer.parseInt(b.userId)));
		// a second sender's notification: each one opens its own sender's chat
		Peer c = new Peer("丙");
		c.send(me, Utils.encodeText("在吗"));
		StandIn.await(() -> shadowOf(nm).getNotification(Integer.parseInt(c.userId)) != null);
		for (Peer p : new Peer[] { b, c }) {
			Notification notice = shadowOf(nm).getNotification(Integer.parseInt(p.userId));
			// Each notification's content intent carries the Friend for its own sender.
			Friend friend = (Friend) shadowOf(notice.contentIntent).getSavedIntent().getSerializableExtra("friend");
			assertEquals(p.userId, friend.getUserId());
		}
		c.close();

		tap(list, find(list, "乙"));
		ChatActivity chat = StandIn.next(main, ChatActivity.class);
		ListView history = (ListView) chat.findViewById(R.id.listView);
		// The message kept from before login is the first row of the opened chat's history.
		assertEquals("你好", row(history, 0, R.id.formclient_row_msg));
		((EditText) chat.findViewById(R.id.messageInput)).setText("在的");
		chat.findViewById(R.id.messageSendBtn).performClick();
		// The typed text reaches the peer encoded; decoding it gives back what was typed.
		assertEquals("在的", Utils.decodeText(b.next().getBody()));

		b.send(me, Utils.encodeText("好的"));
		// The history holds the received message, the sent reply and the new one, so the newest is
		// row 2.
		StandIn.await(() -> items(history) == 3);
		assertEquals("好的", row(history, 2, R.id.formclient_row_msg));
		b.close();
	}

	@Test
	public void groupMessagesReachTheMembersAndARemovedMemberLosesTheGroup() {
		MainActivity main = StandIn.newUser("己");
		String me = Engine.getInstance().getUserId(main);
		startChat();
		Peer b = new Peer("庚");
		String jid = b.createRoom("徒步群", me);
		String image = "http://mobile.travelapp.example:8081/files/group.png";
		String packetId = b.send(jid, "徒步群", image, Utils.encodeText("周六出发"));
		ListView list = conversations(main);
		StandIn.await(() -> items(list) == 1);
		assertEquals("徒步群", row(list, 0, R.id.tvNickName));
		// The group's conversation takes its head image from the room image the message carried.
		assertEquals(image, ConversationManager.getInstance(main).getConversionList().get(0).getHeadImg());
		assertTrue(MulChatManager.getInstance(main).isExist(packetId));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Group notifications are keyed by the room node parsed as an int and open
		// MulChatActivity.
		Notification notice = shadowOf(nm).getNotification(Integer.parseInt(groupNode(jid)));
		assertEquals(MulChatActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		tap(list, 0);
		MulChatActivity chat = StandIn.next(main, MulChatActivity.class);
		ListView history = (ListView) chat.findViewById(R.id.listView);
		assertEquals("周六出发", row(history, 0, R.id.formclient_row_msg));
		((EditText) chat.findViewById(R.id.messageInput)).setText("收到");
		chat.findViewById(R.id.messageSendBtn).performClick();
		Message sent = b.next();
		// Group messages arrive from the room jid with the sender's user id as the resource.
		assertEquals(jid + "/" + me, sent.getFrom());
		assertEquals("收到", Utils.decodeText(sent.getBody()));
		// a room whose id holds this one's (not a number: its notification fails, the phone still sleeps)
		String other = b.roomAt("g" + jid, "骑行群", me);
		b.send(other, "骑行群", image, Utils.encodeText("周日骑行"));
		StandIn.await(() -> items(list) == 2);
		// Only this room's own two messages are listed, though the other room's jid contains this
		// one's.
		assertEquals(2, MulChatManager.getInstance(main).getMessageListByRoomJid(jid, 1, 20).size());
		// The failed notification for the non-numeric node still leaves the wake lock released.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		b.remove(jid, me);
		StandIn.await(() -> items(list) == 1);
		// Removal empties this room's stored messages but leaves the other room's.
		assertTrue(MulChatManager.getInstance(main).getMessageListByRoomJid(jid, 1, 20).isEmpty());
		assertEquals(1, MulChatManager.getInstance(main).getMessageListByRoomJid(other, 1, 20).size());
		assertFalse(Device.post("user/getMyGroupList").contains("\"" + groupNode(jid) + "\""));
		b.close();
	}

	@Test
	public void theChatLayersRoomOperationsWorkAgainstTheChatServer() throws Exception {
		MainActivity main = StandIn.newUser("辛");
		String me = Engine.getInstance().getUserId(main);
		startChat();
		Peer b = new Peer("壬"), c = new Peer("癸");
		SmackImpl smack = SmackImpl.getInstance();
		String room = smack.getUniqueRoomId();
		assertEquals(room, smack.createRoom(room, "骑行群", "", "", "0", "0", b.userId + "@im.chatservice.example"));
		// Creating a room with b as member sends b an encoded invitation text.
		assertEquals("辛邀请了壬加入群", Utils.decodeText(b.next().getBody()));

		// After applyJoin, c receives first the invitation from the room, then the encoded text.
		assertEquals("success", smack.applyJoin(room, "骑行群", "癸", "", c.userId + "@im.chatservice.example", "一起骑行"));
		assertEquals(room, c.next().getFrom()); // the invitation
		assertEquals("辛邀请了癸加入群", Utils.decodeText(c.next().getBody()));

		// deleteMembers reports "Success" with a capital S, unlike applyJoin's "success".
		assertEquals("Success", smack.deleteMembers(room, "", c.userId + "@im.chatservice.example", "none", "骑行群", "癸"));
		smack.SendtoOtherYourDeleted(c.userId, room, "骑行群");
		// The removal notice decodes to a model whose deleted room node is the full room jid.
		assertEquals(room, Utils.decode(c.next().getBody()).getDeletedroomnode());
		assertFalse(c.post("user/getMyGroupList").contains(groupNode(room)));

		smack.getOutRoom(room, me, "辛", "", "骑行群");
		// Leaving is reflected in the group list later, so this is polled rather than checked
		// once.
		StandIn.await(() -> !Device.post("user/getMyGroupList").contains(groupNode(room)));
		b.close();
		c.close();
	}

	@Test
	public void aForwardedMessageIsSentInTheChosenConversation() {
		MainActivity main = StandIn.newUser("子");
		String me = Engine.getInstance().getUserId(main);
		startChat();
		Peer b = new Peer("丑"), c = new Peer("寅");
		c.send(me, Utils.encodeText("在吗"));
		String photo = "http://mobile.travelapp.example:8081/files/photo.png";
		// Sent raw, not through encodeText, so the app stores it as an image message with its
		// thumbnail and original URL.
		b.send(me, "{\"type\":\"image\",\"fileId\":\"9\",\"thumbUrl\":\"" + photo + "\",\"orientUrl\":\"" + photo + "\"}");
		ListView list = conversations(main);
		StandIn.await(() -> items(list) == 2);
		tap(list, find(list, "丑"));
		ChatActivity chat = StandIn.next(main, ChatActivity.class);
		ListView history = (ListView) chat.findViewById(R.id.listView);
		// Long-presses the first history row, past any header rows; item 0 of the menu that opens
		// is forward.
		history.getOnItemLongClickListener().onItemLongClick(history, null, history.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 转发

		TransmitActivity transmit = Robolectric.buildActivity(TransmitActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().recreate().get(); // the screen turned
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) transmit.findViewById(R.id.center_layout)).getChildCount());
		assertEquals(1, ((ViewGroup) transmit.findViewById(R.id.container)).getChildCount());
		ListView recent = (ListView) transmit.findViewById(R.id.lv_chatlist);
		tap(recent, find(recent, "寅"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping the preview in the confirm dialog opens the image viewer at position 0.
		confirm.findViewById(R.id.image).performClick(); // the photo, big
		Intent big = StandIn.next(transmit, ImagePagerActivity.class).getIntent();
		assertEquals(0, big.getExtras().get("position"));
		// Confirming sends the forward and opens the chosen chat.
		confirm.findViewById(R.id.isok).performClick();
		StandIn.next(transmit, ChatActivity.class);
		// The peer receives the image message with the original photo URL.
		MessageModel forwarded = Utils.decode(c.next().getBody());
		assertEquals("image", forwarded.getType());
		assertEquals(photo, forwarded.getOrientUrl());
		b.close();
		c.close();
	}
}
