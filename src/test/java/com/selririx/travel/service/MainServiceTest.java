package com.selririx.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.LoginActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.SetActivity;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.utils.MD5Util;
import com.selririx.travel.utils.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<MainService> service;
	private XMPPConnection other;

	/** Signs in a new user through the form and waits until the chat service has logged in. */
	private MainActivity signedIn(String nickName) {
		MainActivity main = StandIn.newUser(nickName);
		service = Device.startMainService();
		StandIn.await(() -> service.get().isAuthenticated());
		return main;
	}

	/** A chat login of the user elsewhere (another phone). */
	private XMPPConnection chatLogin(String userId) throws Exception {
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
		Notification notice = shadowOf(notifications).getNotification(0);
		assertEquals("系统消息", notice.tickerText.toString());
		assertEquals(MainService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());

		offline.findViewById(R.id.btnSure).performClick(); // 重新登录
		Intent relogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(LoginActivity.class, relogin).setup().get().isFinishing()); // the form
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
		String peer = StandIn.field(StandIn.post("common/userLogin", "phoneNum", StandIn.register("陈师傅"),
				"password", MD5Util.getMD5(StandIn.PASSWORD)), "userId");
		chatLogin(peer);

		send(me, "你好");
		StandIn.await(() -> shadowOf(notifications).getNotification(Integer.parseInt(peer)) != null);
		Notification first = shadowOf(notifications).getNotification(Integer.parseInt(peer));
		assertEquals("陈师傅：你好", first.tickerText.toString());
		// a tap opens the chat with the sender
		notifications.cancelAll();
		Intent chat = shadowOf(first.contentIntent).getSavedIntent();
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		onScreen(ChatActivity.class);
		send(me, "在吗");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		onScreen(SetActivity.class);
		main.mTabWidget.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_setting).performClick();
		StandIn.next(main, SetActivity.class).findViewById(R.id.switch_sound).performClick();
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the phone reports as the screen on top. */
	private void onScreen(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
