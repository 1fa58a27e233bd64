package com.selririx.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selririx.travel.Engine;
import com.selririx.travel.StandIn;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.ChatTest;
import com.selririx.travel.activity.ChatTest.Peer;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.QuotePriceActivity;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.smack.SmackImpl;
import com.selririx.travel.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The chat service in the background (J42): pushed counters, a quote request, reconnecting. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void fresh() {
		ChatTest.stopChat();
	}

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
		StandIn.post("admin/push", "userId", me, "unreadReplies", "3", "pushUnreadDes", "有人评论了你的晒图", "newWalletInfo", "1",
				"unreadTask", "2", "unreadStudentOrder", "1", "androidVersionCode", "99999", "unreadChatInfo",
				"{\"fromId\":\"10000\",\"userName\":\"订单通知\",\"headImg\":\"\",\"type\":\"text\",\"createTime\":1,"
						+ "\"msg\":\"您有一个新订单\"}");
		String[] expected = { "new_show_comment", "new_show_wallet", "new_show_task", "new_show_studentorder",
				"new_show_chatinfo", "last_version:" };
		StandIn.await(() -> broadcasts().containsAll(Arrays.asList(expected)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 新动态提示 (2), 新版本提示 (4), the order notice (from 10000)
		StandIn.await(() -> shadowOf(nm).getNotification(2) != null && shadowOf(nm).getNotification(4) != null
				&& shadowOf(nm).getNotification(10000) != null);
		Notification notice = shadowOf(nm).getNotification(10000);
		assertEquals(ChatActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// a tourist's quote request
		Peer tourist = new Peer("游客");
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
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		SmackImpl before = SmackImpl.getInstance();
		ChatTest.startService();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNull(alarm(alarms, "com.ddjiadao.RECONNECT_ALARM")); // no network: no retries

		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		alarm(alarms, "com.ddjiadao.RECONNECT_ALARM").send();
		ChatTest.awaitChat(before);
		Peer friend = new Peer("林的朋友");
		friend.send(me, Utils.encodeText("网络好了吗"));
		StandIn.await(() -> MessageManager.getInstance(main).getMessageListByFrom(friend.userId, 1, 1).size() == 1);
		friend.close();
	}

	/** The scheduled alarm whose broadcast has that action, or null. */
	private static PendingIntent alarm(AlarmManager alarms, String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a.operation;
			}
		}
		return null;
	}
}
