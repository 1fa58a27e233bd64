/*
 * Drives the guide's side of 专车 quotes and order notices. Requests reach the guide over a running
 * chat server: the tourist posts askQuote, and the app itself opens QuotePriceActivity from the
 * chat message. signIn publishes the route, starts chat and creates the tourist, and ask depends
 * on its destId. Screens the app starts are read from the application's started-activity queue,
 * built with Robolectric, and kept in screens so assertClosed can destroy the ones that finish
 * themselves. @Before and @After stop chat and clear QuotePriceActivity's static list so tests do
 * not see each other's screens.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.items;
import static com.selririx.travel.Device.row;
import static com.selririx.travel.StandIn.awaitToast;
import static com.selririx.travel.activity.MyOrderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.manager.MessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J19 quoting a 专车 request, J20 the order notices: requests a tourist makes on the stand-in reach the guide over chat. */
@RunWith(RobolectricTestRunner.class)
public class QuotePriceActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private ChatTest.Peer tourist;
	private String destId;
	/**
	 * Controllers of every screen started() built; assertClosed looks up a finished screen's
	 * controller here to run its destroy.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void fresh() {
		ChatTest.stopChat();
		// listActivity is static and would otherwise keep quote screens from earlier tests.
		QuotePriceActivity.listActivity.clear(); // a new app process
	}

	@After
	public void stop() {
		ChatTest.stopChat();
		tourist.close();
	}

	/** A new guide with a 专车 route, on the chat server, and a tourist. */
	private void signIn(String nick) {
		main = StandIn.newUser(nick);
		Device.publish("PrivateCar", "\"dest\":\"千岛湖\",\"destDistance\":\"150000\",\"title\":\"千岛湖专车\","
				+ "\"sceneInfo\":{\"des\":\"湖光山色\"},\"maxNewMem\":4,\"departCity\":\"杭州\"");
		destId = StandIn.field(Device.post("user/getPostedDestList"), "destId");
		ChatTest.startChat();
		tourist = new ChatTest.Peer("游客" + nick);
	}

	/** The tourist asks the guide for a quote; returns the order id. */
	private String ask() {
		// Three travellers and a fixed departure and return a day apart; the reply's orderId names
		// the request.
		return StandIn.field(tourist.post("tourist/askQuote", "destId", destId, "travelUserCount", "3", "departTime",
				"1900000000", "backTime", "1900086400", "departPlace", "西湖"), "orderId");
	}

	/** The next screen the app starts, which must be of the type, created and resumed. */
	private <T extends Activity> T started(Class<T> type) {
		Intent[] next = new Intent[1];
		// Polls the application's queue until the app has started something, since the chat
		// message arrives asynchronously.
		StandIn.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, next[0]).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The screen has closed itself: Android destroys it. */
	private void assertClosed(Activity screen) {
		assertTrue(screen.isFinishing());
		for (ActivityController<?> c : screens) {
			if (c.get() == screen) {
				// A finishing activity is not destroyed by Robolectric on its own, so the
				// controller runs pause, stop and destroy as Android would.
				c.pause().stop().destroy();
			}
		}
	}

	/** The quote screen the request's chat message opens, with its details loaded. */
	private QuotePriceActivity quoteScreen(String orderId) {
		QuotePriceActivity quote = started(QuotePriceActivity.class);
		assertEquals(orderId, quote.getIntent().getStringExtra("orderId"));
		View page = quote.getWindow().getDecorView();
		// The tourist's nickname appears only once the order details have loaded, so the quote
		// screen is not used before then.
		StandIn.await(() -> tourist.nickName.equals(text(page, R.id.tv_nickName)));
		return quote;
	}

	private static void answer(QuotePriceActivity quote, String price) {
		((EditText) quote.findViewById(R.id.etPrice)).setText(price);
		quote.findViewById(R.id.tvQuotePrice).performClick();
	}

	@Test
	public void aQuoteRequestOverChatOpensTheQuoteScreenAndTheAnswerReachesTheTourist() {
		signIn("杨导");
		String orderId = ask();
		QuotePriceActivity quote = quoteScreen(orderId);
		View page = quote.getWindow().getDecorView();
		assertEquals("杭州市西湖", text(page, R.id.tv_sceneAddress));
		assertEquals("3人", text(page, R.id.tv_scenePnum));
		// The countdown starts at 30:00 and a few seconds may pass before this check, so any value
		// from 29:50 to 30:00 is accepted.
		assertTrue(text(page, R.id.tv_extratime).matches("29:5\\d|30:00"));
		// The moderate refund rule is chosen here; the order then reports refundType 2.
		quote.findViewById(R.id.llModerate).performClick();
		answer(quote, "");
		awaitToast("请输入价格");
		answer(quote, "5");
		awaitToast("报价不能低于10元");
		// Rejected prices keep the screen open: an empty price and 5, which is under the 10
		// minimum, each show a toast only.
		assertFalse(quote.isFinishing());
		answer(quote, "300");

		MyOrderActivity orders = started(MyOrderActivity.class);
		assertTrue(quote.isFinishing());
		assertTrue(orders.getIntent().getBooleanExtra("fromIM", false));
		ListView going = MyOrderActivityTest.list(orders, 0);
		StandIn.await(() -> items(going) == 1);
		assertEquals("已报价，待支付保证金", text(row(going, 0), R.id.tv_status));
		String order = tourist.post("order/getOrderDetail", "orderId", orderId);
		// An accepted quote leaves the order with status 200 and a price of 300.00, the entered
		// 300 written with two decimals.
		assertEquals("200", StandIn.field(order, "status"));
		assertEquals("300.00", StandIn.field(order, "price"));
		assertEquals("2", StandIn.field(order, "refundType"));
	}

	@Test
	public void aCancelledOrClosedOrExpiredRequestClosesItsScreenAndTheNextQuoteStillReturnsToMyOrders() {
		signIn("朱导");
		String cancelled = ask();
		QuotePriceActivity quote = quoteScreen(cancelled);
		// The request is cancelled on the server while the screen is still open, so the quote that
		// follows fails.
		tourist.post("tourist/cancel", "orderId", cancelled);
		answer(quote, "300");
		// Waits for the failure dialog, which is recognised by its icon view, rather than for any
		// dialog.
		StandIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ivIcon) != null);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals("游客取消用车服务，报价失败", text(failed.getWindow().getDecorView(), R.id.tv_content));
		failed.findViewById(R.id.btn_sure).performClick();
		assertClosed(quote);

		quote = quoteScreen(ask());
		quote.findViewById(R.id.iv_close).performClick(); // closing is declining
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertClosed(quote);

		quote = quoteScreen(ask());
		// Idles past the 30-minute countdown, so the request expires and the screen closes itself
		// with a toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		awaitToast("订单已取消");
		assertClosed(quote);

		// After three screens closed in three different ways, a fourth quote still opens
		// MyOrderActivity.
		answer(quoteScreen(ask()), "300");
		started(MyOrderActivity.class);
	}

	@Test
	public void theOrderNoticesListTheRequestsOpenAQuoteDeleteOnLongPressAndLoadMore() throws InterruptedException {
		signIn("秦导");
		String first = ask();
		ListView chats = ChatTest.conversations(main);
		StandIn.await(() -> items(chats) == 1);
		Thread.sleep(1100); // a notice is deleted by its sender and second: the first has a second of its own
		Device.publish("Hitchhike", "\"dest\":\"千岛湖\",\"destDistance\":\"150000\",\"title\":\"周末拼车\","
				+ "\"sceneInfo\":{\"des\":\"湖光山色\"},\"maxNewMem\":4,\"departCity\":\"杭州\",\"departPlace\":\"武林广场\","
				+ "\"departTime\":\"1900000000\",\"backTime\":\"1900090000\",\"priceOnePerson\":\"120\",\"refundType\":3");
		String booked = StandIn.field(tourist.post("tourist/bookRoute", "destId",
				StandIn.field(Device.post("user/getPostedDestList"), "destId")), "orderId");
		tourist.post("tourist/pay", "orderId", booked);
		tourist.post("tourist/refund", "orderId", booked); // 严格, a week or more before: half is refunded
		// Ninety-seven more requests, so the notices run past one page of 100.
		for (int i = 0; i < 97; i++) {
			ask();
		}
		// Page 2 of 100 from sender 10000 holding one message means all 101 notices are stored.
		StandIn.await(() -> MessageManager.getInstance(main).getMessageListByFrom("10000", 2, 100).size() == 1);
		// Empties the started-activity queue of the quote screens the requests opened, so later
		// StandIn.next calls see only what this test starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the quote screens the requests opened
		}
		assertEquals("订单通知", row(chats, 0, R.id.tvContentTitle));
		Device.tap(chats, 0);
		OrderNoticeInfoActivity notices = StandIn.next(main, OrderNoticeInfoActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.lv_order);
		assertEquals(100, items(list)); // the newest page
		int refund = find(list, "退订了订单");
		// Only the text before "(" is compared; the guide's share shown is ¥60.00.
		assertEquals("退订了订单,根据退订规则,￥60.00支付到您的钱包", text(row(list, refund), R.id.tv_msg).split("\\(")[0]);
		// A refund notice has nothing to quote, so its quote button is hidden.
		assertEquals(View.GONE, row(list, refund).findViewById(R.id.btn_quoteprice).getVisibility());

		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 查看更多
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(101, items(list));
		int at = quoteRow(list, first);
		assertEquals(tourist.nickName, text(row(list, at), R.id.tv_title));
		row(list, at).findViewById(R.id.btn_quoteprice).performClick();
		assertEquals(first, StandIn.next(notices, QuotePriceActivity.class).getIntent().getStringExtra("orderId"));

		// The item long-click listener is given a position that counts headers, so the header
		// count is added to the row index.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at + list.getHeaderViewsCount(), 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content3).performClick();
		ListView reloaded = (ListView) notices.findViewById(R.id.lv_order);
		assertEquals(100, items(reloaded));
		assertEquals(-1, quoteRow(reloaded, first));
		// The deletion also removed the notice from storage: 101 stored notices drop to 100.
		assertEquals(100, MessageManager.getInstance(main).getMessageListByFrom("10000", 1, 200).size());

		// opened with no sender: an empty list
		OrderNoticeInfoActivity none = Robolectric.buildActivity(OrderNoticeInfoActivity.class, new Intent()).setup().get();
		assertEquals(0, items((ListView) none.findViewById(R.id.lv_order)));
	}

	/** The item whose message starts with the text. */
	private static int find(ListView list, String start) {
		// Linear scan over the list's rows; returns -1 when no message starts with the text.
		for (int i = 0; i < items(list); i++) {
			if (text(row(list, i), R.id.tv_msg).startsWith(start)) {
				return i;
			}
		}
		return -1;
	}

	/** The item whose quote button opens the order, or -1. */
	private static int quoteRow(ListView list, String orderId) {
		for (int i = 0; i < items(list); i++) {
			// Each notice's quote button carries its order id as its tag, which is how a row is
			// matched to a request.
			if (orderId.equals(row(list, i).findViewById(R.id.btn_quoteprice).getTag())) {
				return i;
			}
		}
		return -1;
	}
}
