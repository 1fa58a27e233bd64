/*
 * Runs MainService, the background chat service, under Robolectric against StandIn's chat server.
 * It checks what the service turns inbound traffic into: broadcasts, notifications, started
 * screens, reconnect alarms, and the offline dialog after a login elsewhere. Tests sign a user in,
 * start the service, and then drive it from the server side with admin pushes, a Peer or a second
 * XMPPConnection, polling with StandIn.await. fresh stops any chat session around each test, and
 * tearDown disconnects the second connection and destroys the service, so no session carries over
 * into the next test.
 */
package com.selririx.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.ChatTest.Peer;
import com.selririx.travel.activity.ChatTest;
import com.selririx.travel.activity.LoginActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.QuotePriceActivity;
import com.selririx.travel.activity.SetActivity;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.smack.SmackImpl;
import com.selririx.travel.utils.MD5Util;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The chat service in the background (J42): pushed counters, a quote request, reconnecting; a login
 * elsewhere (J6); its chat notifications (J33, MainService:207).
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void fresh() {
		// Annotated with both Before and After, so it runs on each side of every test.
		ChatTest.stopChat();
	}

	/**
	 * Collects the actions of every broadcast the application has sent so far. A set is enough
	 * because the tests only check for containment.
	 */
	private Set<String> broadcasts() {
		Set<String> actions = new HashSet<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void pushedCountersBecomeTheirBroadcastsAndNotificationsAndAQuoteRequestOpensItsScreen() {
		MainActivity main = StandIn.newUser("陈");
		String me = Engine.getInstance().getUserId(main);
		ChatTest.startChat();
		// One push carries several counters at once. unreadChatInfo is itself a JSON chat message
		// whose msg holds escaped quotes, which the ticker check relies on below.
		StandIn.post("admin/push", "userId", me, "unreadReplies", "3", "pushUnreadDes", "有人评论了你的晒图", "newWalletInfo", "1",
				"unreadTask", "2", "unreadStudentOrder", "1", "androidVersionCode", "99999", "unreadChatInfo",
				"{\"fromId\":\"10000\",\"userName\":\"订单通知\",\"headImg\":\"\",\"type\":\"text\",\"createTime\":1,"
						+ "\"msg\":\"您有一个\\\"新\\\"订单\"}");
		// The expected actions are compared as a set, so their order and any extra broadcasts do
		// not matter.
		String[] expected = { "new_show_comment", "new_show_wallet", "new_show_task", "new_show_studentorder",
				"new_show_chatinfo", "last_version:" };
		StandIn.await(() -> broadcasts().containsAll(Arrays.asList(expected)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 新动态提示 (2), 新版本提示 (4), the order notice (from 10000)
		StandIn.await(() -> shadowOf(nm).getNotification(2) != null && shadowOf(nm).getNotification(4) != null
				&& shadowOf(nm).getNotification(10000) != null);
		// The order notice is keyed by its sender's fromId, 10000, and its tap opens ChatActivity.
		Notification notice = shadowOf(nm).getNotification(10000);
		assertEquals(ChatActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// The ticker is the sender's userName, a full-width colon, and the msg with its JSON
		// escapes removed.
		assertEquals("订单通知：您有一个\"新\"订单", notice.tickerText.toString());

		// a tourist's quote request
		Peer tourist = new Peer("游客");
		// A text message with isQuotePrice 1 and an orderId makes the app start QuotePriceActivity
		// carrying orderId 88. It is read from the application's shadow because no activity
		// started it.
		tourist.send(me, "{\"type\":\"text\",\"msg\":\"请为我的订单报价\",\"isQuotePrice\":1,\"orderId\":\"88\"}");
		Intent[] quote = new Intent[1];
		StandIn.await(() -> (quote[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(QuotePriceActivity.class.getName(), quote[0].getComponent().getClassName());
		assertEquals("88", quote[0].getStringExtra("orderId"));
		tourist.close();
	}

	@Test
	public void theChatSessionComesBackWhenTheNetworkReturns() throws Exception {
		MainActivity main = StandIn.newUser("林");
		String me = Engine.getInstance().getUserId(main);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Replaces the active network with a disconnected Wi-Fi entry before the service starts.
		// The original entry is kept so it can be restored later.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// The current SmackImpl instance is kept, so awaitChat can tell when a new session has
		// replaced it.
		SmackImpl before = SmackImpl.getInstance();
		service = Device.startMainService();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// While offline, no reconnect alarm is scheduled.
		assertNull(alarm(alarms, "com.ddjiadao.RECONNECT_ALARM")); // no network: no retries

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restoring the network takes effect through the connectivity broadcast. Idling the looper
		// delivers it, and a reconnect alarm must then exist.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The test fires the alarm's PendingIntent itself instead of waiting for its time.
		alarm(alarms, "com.ddjiadao.RECONNECT_ALARM").send();
		ChatTest.awaitChat(before);
		Peer friend = new Peer("林的朋友");
		friend.send(me, Utils.encodeText("网络好了吗"));
		// Receipt is proven by MessageManager having stored the friend's message.
		StandIn.await(() -> MessageManager.getInstance(main).getMessageListByFrom(friend.userId, 1, 1).size() == 1);
		friend.close();
	}

	@Test
	public void aChatLoginThatFailsIsTriedAgain() {
		StandIn.newUser("韩");
		// the password was changed on another phone: the chat server turns the stored one down
		PreferenceUtil.setPrefString(app, "user_info", Context.MODE_PRIVATE, "user_pwd", MD5Util.getMD5("654321"));
		service = Device.startMainService();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		StandIn.await(() -> alarm(alarms, "com.ddjiadao.RECONNECT_ALARM") != null);
	}

	/** The scheduled alarm whose broadcast has that action, or null. */
	private static PendingIntent alarm(AlarmManager alarms, String action) {
		// Matches on the action of the intent saved in each alarm's PendingIntent and returns the
		// first match.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a.operation;
			}
		}
		return null;
	}

	/**
	 * Field initialisers run in declaration order. app is declared above, so it is already set
	 * when this line reads it.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<MainService> service;
	private XMPPConnection other;

	/** Signs in a new user through the form and waits until the chat service has logged in. */
	private MainActivity signedIn(String nickName) {
		MainActivity main = StandIn.newUser(nickName);
		service = Device.startMainService();
		// Waits for the chat login itself, not just for the service to start.
		StandIn.await(() -> service.get().isAuthenticated());
		return main;
	}

	/** A chat login of the user elsewhere (another phone). */
	private XMPPConnection chatLogin(String userId) throws Exception {
		// A second connection for the same user with the resource other. The service must treat it
		// as a login elsewhere, as the next test checks.
		other = new XMPPConnection(new ConnectionConfiguration("im.chatservice.example", 5222, "im.chatservice.example"));
		other.connect();
		other.login(userId, MD5Util.getMD5(StandIn.PASSWORD), "other");
		return other;
	}

	@After
	public void tearDown() {
		if (other != null) {
			other.disconnect();
		}
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void aLoginElsewhereEndsThisOneWithTheOfflineNoticeAndItsTwoWaysOut() throws Exception {
		MainActivity main = signedIn("郑师傅");
		String userId = Engine.getInstance().getUserId(app);
		chatLogin(userId);
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下线通知：", ((TextView) offline.findViewById(R.id.tv_update)).getText().toString());
		assertTrue(((TextView) offline.findViewById(R.id.tvToast)).getText().toString().contains("在别处登录"));
		// The offline notice is posted with id 0.
		Notification notice = shadowOf(notifications).getNotification(0);
		assertEquals("系统消息", notice.tickerText.toString());
		// The service stops itself after the conflict.
		assertEquals(MainService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());

		offline.findViewById(R.id.btnSure).performClick(); // 重新登录
		Intent relogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		// The relogin intent opens a LoginActivity that stays open, showing the form instead of
		// finishing at once.
		assertFalse(Robolectric.buildActivity(LoginActivity.class, relogin).setup().get().isFinishing()); // the form
		// The same dialog is used again for the other exit. Cancel signs out: the user id is
		// cleared, auto-login is off, all notifications are removed, main finishes and
		// LoginActivity is started.
		offline.findViewById(R.id.btnCancle).performClick(); // 退出
		assertNull(Engine.getInstance().getUserId(app));
		assertFalse(Engine.getInstance().isAutoLogin(app));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatNotificationsFollowTheSoundSwitchAndSkipTheChatOnScreen() throws Exception {
		MainActivity main = signedIn("冯师傅");
		String me = Engine.getInstance().getUserId(app);
		// Registers a second account and logs it in over HTTP only to learn its userId, which the
		// chat login below uses.
		String peer = StandIn.field(StandIn.post("common/userLogin", "phoneNum", StandIn.register("陈师傅"),
				"password", MD5Util.getMD5(StandIn.PASSWORD)), "userId");
		chatLogin(peer);

		send(me, "你好");
		// Chat notifications use the sender's numeric userId as their id.
		StandIn.await(() -> shadowOf(notifications).getNotification(Integer.parseInt(peer)) != null);
		Notification first = shadowOf(notifications).getNotification(Integer.parseInt(peer));
		assertEquals("陈师傅：你好", first.tickerText.toString());
		// a tap opens the chat with the sender
		notifications.cancelAll();
		Intent chat = shadowOf(first.contentIntent).getSavedIntent();
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		// With ChatActivity reported as the top screen, a new message from the peer posts no
		// notification.
		onScreen(ChatActivity.class);
		send(me, "在吗");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		onScreen(SetActivity.class);
		// With SetActivity on top, tapping the sound switch once from its default also stops chat
		// notifications.
		Device.openFromMeTab(main, R.id.rl_setting, SetActivity.class).findViewById(R.id.switch_sound).performClick();
		send(me, "再见");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	/**
	 * The peer sends a chat message; returns once the app has stored it and had the moment it takes
	 * to hand it on to the notifications.
	 */
	private void send(String to, String text) {
		Message message = new Message();
		message.setType(Message.Type.chat);
		message.setTo(to + "@im.chatservice.example");
		message.setNickName("陈师傅");
		message.setBody(Utils.encodeText(text));
		other.sendPacket(message);
		// Polls the broadcasts until one carries an IMMessage whose content contains the sent
		// text.
		StandIn.await(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("new_show_message_action".equals(i.getAction())
						&& ((IMMessage) i.getSerializableExtra("new_message")).getContent().contains(text)) {
					return true;
				}
			}
			return false;
		});
		try {
			Thread.sleep(300); // the broadcast comes just before the service is handed the message
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Runs whatever the service posted to the main looper, so the caller's notification checks
		// see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the phone reports as the screen on top. */
	private void onScreen(Class<?> activity) {
		// Robolectric's ActivityManager reports this single task, so the service's query for the
		// top activity sees the given class.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
