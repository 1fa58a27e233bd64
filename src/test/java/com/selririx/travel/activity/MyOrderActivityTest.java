/*
 * Drives the guide's order screens under Robolectric. Each test signs in a fresh guide and creates
 * a tourist peer. The tourist books and pays for the guide's routes through direct posts, and the
 * test then opens MyOrderActivity from the Me tab and checks rows, statuses, buttons and the
 * wallet they lead to. signIn must come first in every test: booked uses both the guide's Device
 * session and the tourist field, and close() calls tourist.close(). The list and text helpers are
 * package-visible and are also used by QuotePriceActivityTest.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.items;
import static com.selririx.travel.Device.pull;
import static com.selririx.travel.Device.row;
import static com.selririx.travel.Device.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.vo.Friend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J17 my orders, J18 an order's detail, J20 a refund's detail: bookings a tourist makes on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MyOrderActivityTest {
	/**
	 * Epoch seconds, taken once when the class loads, so every relative time built from it (NOW -
	 * 7200, NOW + 86400) shares one origin; the route's departTime and backTime fields are sent in
	 * seconds, hence the division by 1000.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;
	private MainActivity main;
	/**
	 * Set by signIn and closed in close(); a test that skipped signIn would fail in close() on
	 * null.
	 */
	private ChatTest.Peer tourist;

	@After
	public void close() {
		tourist.close();
	}

	/** A new guide signed in, and a tourist. */
	private void signIn(String nick) {
		main = StandIn.newUser(nick);
		tourist = new ChatTest.Peer("游客" + nick);
	}

	/** The guide's route of the kind (120 a person, the refund rule); the tourist books 2 seats and pays. */
	private String booked(String kind, String title, long depart, long back, int refundType) {
		// Each booking is for two seats at 120 a person, so a paid order is worth 240, the ¥240.00
		// the wallet and detail assertions expect.
		Device.publish(kind, "\"dest\":\"千岛湖\",\"destDistance\":\"150000\",\"title\":\"" + title
				+ "\",\"sceneInfo\":{\"des\":\"湖光山色\"},\"maxNewMem\":4,\"departCity\":\"杭州\",\"departPlace\":\"武林广场\","
				+ "\"departTime\":\"" + depart + "\",\"backTime\":\"" + back + "\",\"priceOnePerson\":\"120\",\"refundType\":"
				+ refundType);
		// The new route's id is read from the guide's own posted-destination reply; the tourist
		// books against that id.
		String destId = StandIn.field(Device.post("user/getPostedDestList"), "destId");
		String orderId = StandIn.field(tourist.post("tourist/bookRoute", "destId", destId, "travelUserCount", "2"), "orderId");
		assertNotNull(orderId);
		// Paying must answer with the same order id, which leaves the order paid rather than
		// waiting for payment.
		assertEquals(orderId, StandIn.field(tourist.post("tourist/pay", "orderId", orderId), "orderId"));
		return orderId;
	}

	/** Me → 我的订单. */
	private MyOrderActivity openOrders() {
		return Device.openFromMeTab(main, R.id.rl_order, MyOrderActivity.class);
	}

	/** The order list of the tab (0 进行中, 1 已完成). */
	static ListView list(MyOrderActivity orders, int tab) {
		// Tabs are looked up by child index of the pager, so this relies on both pages being
		// attached in tab order: 0 for in progress, 1 for done.
		return (ListView) ((ViewGroup) orders.findViewById(R.id.view_pager)).getChildAt(tab).findViewById(R.id.cashList);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Both tabs of the order's detail have loaded (a paid order: its trip can start). */
	private static boolean loaded(MyOrderDetailActivity detail) {
		View page = detail.getWindow().getDecorView();
		// The two halves come from separate loads: tvRefund reads 开始出游 once the order's state is
		// in, and a non-empty tvNewStatus means the timeline tab has filled.
		return "开始出游".equals(text(page, R.id.tvRefund)) && !text(page, R.id.tvNewStatus).isEmpty();
	}

	@Test
	public void paidBookingsShowInMyOrdersAndADueTripStartsAndEndsOnItsRowWhichPaysTheGuide() {
		signIn("陈导");
		MyOrderActivity orders = openOrders();
		ListView going = list(orders, 0);
		// With no orders, the list has two headers and the empty notice is adapter position 1.
		StandIn.await(() -> going.getHeaderViewsCount() == 2);
		assertEquals("还没有订单哦！", text(going.getAdapter().getView(1, null, going), R.id.tv_empty));

		booked("Hitchhike", "周末千岛湖", 1900000000, 1900090000, 1);
		// Departure two hours ago and return one hour ago, so this trip can be started and then
		// ended at once.
		booked("SelfDrive", "莫干山自驾", NOW - 7200, NOW - 3600, 1); // due: it left two hours ago
		pull(going);
		StandIn.await(() -> items(going) == 2);
		// Once rows exist, the empty notice's header is gone and one header is left.
		assertEquals(1, going.getHeaderViewsCount());
		View due = row(going, 0);
		assertEquals("游客陈导", text(due, R.id.tv_nickName));
		assertEquals("莫干山自驾", text(due, R.id.tv_sceneTitle));
		assertEquals("已付款，待出游", text(due, R.id.tv_status));
		assertEquals(View.GONE, row(going, 1).findViewById(R.id.btnWhat).getVisibility()); // leaves in years
		due.findViewById(R.id.btnWhat).performClick();
		StandIn.awaitToast("开始出游");
		StandIn.await(() -> "出游中".equals(text(row(going, 0), R.id.tv_status)));
		View started = row(going, 0).findViewById(R.id.btnWhat);
		// The return time, NOW - 3600, has already passed, so the end button shows as soon as the
		// trip starts.
		assertEquals(View.VISIBLE, started.getVisibility()); // it is back already
		assertEquals("结束出游", ((TextView) started).getText().toString());
		started.performClick();
		StandIn.awaitToast("结束出游");
		// An ended trip leaves 进行中; the done list only shows it after its own pull.
		StandIn.await(() -> items(going) == 1);
		ListView done = list(orders, 1);
		pull(done);
		StandIn.await(() -> items(done) == 1);
		assertEquals("出游结束，等待确认", text(row(done, 0), R.id.tv_status));

		main.findViewById(R.id.rl_wallet).performClick();
		CashActivity cash = StandIn.next(main, CashActivity.class);
		// 2 seats × 120 = 240 reaches the guide's wallet once the trip has ended.
		StandIn.await(() -> "¥240.00".equals(text(cash.getWindow().getDecorView(), R.id.tvRate)));
	}

	@Test
	public void myOrdersComeTenAPageAndTheFooterLoadsTheNext() {
		signIn("何导");
		Device.publish("Hitchhike", "\"dest\":\"千岛湖\",\"destDistance\":\"150000\",\"title\":\"十一人团\","
				+ "\"sceneInfo\":{\"des\":\"湖光山色\"},\"maxNewMem\":11,\"departTime\":\"1900000000\","
				+ "\"backTime\":\"1900090000\",\"priceOnePerson\":\"120\"");
		String destId = StandIn.field(Device.post("user/getPostedDestList"), "destId");
		// With 10 a page, ten cancelled bookings fill exactly one page of 已完成, and being made
		// first they are the oldest.
		for (int i = 0; i < 10; i++) { // ten cancelled bookings: a page of 已完成, older than the rest
			tourist.post("tourist/cancel", "orderId", StandIn.field(tourist.post("tourist/bookRoute", "destId", destId), "orderId"));
		}
		// Eleven open bookings are one more than a page, so 进行中 has a next page of exactly one
		// row.
		for (int i = 0; i < 11; i++) {
			tourist.post("tourist/bookRoute", "destId", destId);
		}
		ActivityController<MyOrderActivity> shown = Robolectric.buildActivity(MyOrderActivity.class).setup();
		StandIn.await(() -> items(list(shown.get(), 0)) == 10 && items(list(shown.get(), 1)) == 10);
		MyOrderActivity orders = shown.recreate().get(); // the screen turned: each list keeps its own kind
		ListView going = list(orders, 0), done = list(orders, 1);
		StandIn.await(() -> items(going) == 10 && items(done) == 10);
		pull(done); // 已完成 reloaded last: 进行中's next page still follows its own rows
		// Waits for the pull's loading dialog to close before tapping the other list's footer.
		StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("待游客支付", text(row(going, 9), R.id.tv_status));
		// The footer is the adapter's last item, after the headers and rows.
		going.getAdapter().getView(going.getAdapter().getCount() - 1, null, going).performClick(); // 查看更多
		// Lets the footer's load, which may be posted with a delay, run on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> items(going) == 11);
	}

	@Test
	public void anOrdersDetailShowsItsTimelineAndTouristAndItsTripStartsAndEndsThere() {
		signIn("林导");
		booked("Hitchhike", "周末千岛湖", 1900000000, 1900090000, 1);
		MyOrderActivity orders = openOrders();
		ListView going = list(orders, 0);
		StandIn.await(() -> items(going) == 1);
		tap(going, 0);
		// The detail screen is built from the intent the row tap started, so it receives the same
		// extras the app passed.
		ActivityController<MyOrderDetailActivity> shown = Robolectric.buildActivity(MyOrderDetailActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup();
		StandIn.await(() -> loaded(shown.get()));
		MyOrderDetailActivity detail = shown.recreate().get(); // the screen turned: both tabs keep the order
		View page = detail.getWindow().getDecorView();
		TextView button = (TextView) detail.findViewById(R.id.tvRefund);
		StandIn.await(() -> loaded(detail));
		assertEquals("游客已付款￥240.00，等待出游", text(page, R.id.tvNewStatus));
		// The timeline list holds two entries for a booked and paid order.
		assertEquals(2, ((ListView) detail.findViewById(R.id.statusList)).getAdapter().getCount());
		assertEquals("游客林导", text(page, R.id.tv_nickName));
		assertEquals("周末千岛湖", text(page, R.id.tv_sceneTitle));
		assertEquals("￥240.00", text(page, R.id.tvMoney));
		assertEquals("2人", text(page, R.id.tv_order_pnum));
		assertEquals(tourist.phone, text(page, R.id.tv_order_contact));

		detail.findViewById(R.id.ll_send_msg).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries a Friend whose user id is the tourist's, so the conversation
		// opens with the right peer.
		assertEquals(tourist.userId, ((Friend) chat.getSerializableExtra("friend")).getUserId());
		detail.findViewById(R.id.ll_call).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tourist.phone, call.getDataString());

		button.performClick();
		StandIn.awaitToast("开始出游");
		StandIn.await(() -> "导游已开始出游".equals(text(page, R.id.tvNewStatus)));
		assertEquals("结束出游", button.getText().toString());
		button.performClick();
		StandIn.await(() -> "出游结束，等待游客确认".equals(text(page, R.id.tvNewStatus)));
		// After the trip ends, the order waits for the tourist, and the guide has no further
		// action button.
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void aRefundedOrderIsDoneAndItsRefundDetailShowsTheGuidesShare() {
		signIn("黄导");
		// 适中: cancelled within three days of leaving, half is refunded
		String orderId = booked("Hitchhike", "明天千岛湖", NOW + 86400, NOW + 90000, 2);
		// A refund one day before departure under rule 2: half of 240 is returned, and the guide's
		// 120 is the amount the refund detail reports.
		tourist.post("tourist/refund", "orderId", orderId);
		MyOrderActivity orders = openOrders();
		ListView done = list(orders, 1);
		StandIn.await(() -> items(done) == 1);
		assertEquals("退款完成", text(row(done, 0), R.id.tv_status));
		row(done, 0).findViewById(R.id.btnWhat).performClick();
		// Runs the click's posted work so the refund detail's start is recorded before
		// StandIn.next looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		RefundDetailActivity refund = StandIn.next(orders, RefundDetailActivity.class);
		StandIn.await(() -> "退订成功，根据退订原则，￥120.00支付到您的钱包".equals(text(refund.getWindow().getDecorView(),
				R.id.tvResult)));
	}
}
