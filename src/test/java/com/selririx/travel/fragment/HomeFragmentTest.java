/*
 * Drives the Home tab of MainActivity under Robolectric against StandIn. Each test signs in a new
 * guide through Device.home. It then creates server-side state with direct posts: a published
 * route, an ad or a booking. After that it pulls the list to refresh, waits for the row with the
 * route's title, and checks that row's views or taps its controls. The helpers read the main and
 * home fields that signIn sets, so every test calls signIn first.
 */
package com.selririx.travel.fragment;

import static com.selririx.travel.Device.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.ChatTest;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.vo.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J8 the guide's routes on Home, J9 deleting one, J10 taking one offline and online, J11 customer service, J14 a booked route. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeFragmentTest {
	/**
	 * Set only by signIn. It is the activity hosting home and is used to read started activities
	 * and dialogs through its shadow.
	 */
	private MainActivity main;
	private HomeFragment home;

	/** A new guide signed in, Home loaded (no routes yet: the placeholder shows). */
	private void signIn(String nick) {
		home = Device.home(nick);
		main = (MainActivity) home.getActivity();
	}

	/**
	 * The empty-list view. It must be GONE once a route row exists and VISIBLE again after the
	 * last route is deleted.
	 */
	private View placeholder() {
		return home.getView().findViewById(R.id.ll_default);
	}

	/** Pulls the list down to refresh, then waits for the route with the title to show; returns its row. */
	private View refresh(final String title) {
		// The row is looked up again after the wait, so the caller gets the view that is in the
		// list at that moment rather than one captured during polling.
		Device.pull(home.getView().findViewById(R.id.homeList));
		StandIn.await(() -> row(home, title) != null);
		return row(home, title);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Publishes a Hitchhike route with maxNewMem 4 and a price of 120 per person, with times given
	 * in epoch seconds. The JSON is concatenated by hand, so a title containing a double quote
	 * would break the body. Device.upload supplies the image id for the scene picture.
	 */
	private static void published(String title) {
		Device.publish("Hitchhike", "\"dest\":\"千岛湖\",\"destDistance\":\"150000\",\"title\":\"" + title
				+ "\",\"sceneInfo\":{\"des\":\"湖光山色\",\"imgList\":[{\"imgId\":\"" + Device.upload()
				+ "\"}]},\"maxNewMem\":4,\"departCity\":\"杭州\",\"departPlace\":\"武林广场\",\"departTime\":\"1900000000\","
				+ "\"backTime\":\"1900090000\",\"priceOnePerson\":\"120\"");
	}

	/** Taps the ad pager's page showing the picture, and returns the link it opens. */
	private String tapAd(final String picture) {
		final ViewGroup pager = (ViewGroup) home.getView().findViewById(R.id.adViewPager);
		// Each ad page carries its picture URL as its tag. The wait keeps polling until the pager
		// has built a page for that picture, then clicks that page once.
		StandIn.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (picture.equals(pager.getChildAt(i).getTag())) {
					pager.getChildAt(i).performClick();
					return true;
				}
			}
			return false;
		});
		// The tap must start a VIEW intent, and the intent's data string is the go-link posted
		// with the ad.
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		return link.getDataString();
	}

	@Test
	public void homeListsTheGuidesRoutesUnderTheAdsTheStandInHolds() {
		signIn("周导");
		// The nanoTime suffix makes the ad URLs unique, so an ad posted by another test cannot
		// carry the same tag.
		String n = String.valueOf(System.nanoTime());
		String adA = "http://mobile.travelapp.example:8081/files/ad-a" + n + ".png", adB = adA.replace("ad-a", "ad-b");
		StandIn.post("admin/addAd", "adUrl", adA, "goUrl", "http://ads.example/a" + n);
		published("周末千岛湖");
		View row = refresh("周末千岛湖");
		assertEquals(View.GONE, placeholder().getVisibility());
		// Seat counts for a new route: 4 seats, 0 booked, so 4 - 0 = 4 still free.
		assertEquals("可乘坐：4人", text(row, R.id.tvNum));
		assertEquals("已约：0人", text(row, R.id.tvAbouted));
		assertEquals("还可约：4人", text(row, R.id.tvAbout));
		// departTime is in seconds, so 1900000000 becomes 1900000000000 ms. Formatting it here
		// with the same pattern and the default zone keeps the check independent of the machine's
		// time zone.
		SimpleDateFormat f = new SimpleDateFormat("yy/MM/dd HH:mm");
		assertEquals("出发：" + f.format(new Date(1900000000000L)), text(row, R.id.tvStart));
		assertEquals("返回：" + f.format(new Date(1900090000000L)), text(row, R.id.tvEnd));
		assertEquals("￥120", text(row, R.id.tvMoney));
		assertEquals("已开启", text(row, R.id.tvOnlines));
		assertEquals("face【向导分享】湖光山色", text(row, R.id.tvGuideShare));
		// A route with no bookers has an empty avatar strip.
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.ll_img)).getChildCount()); // no bookers yet
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_dest_operation).getVisibility());
		assertEquals("http://ads.example/a" + n, tapAd(adA));

		// A second ad added after the first load must show up after a pull refresh, so the refresh
		// reloads the ads as well as the routes.
		StandIn.post("admin/addAd", "adUrl", adB, "goUrl", "http://ads.example/b" + n);
		refresh("周末千岛湖");
		assertEquals("http://ads.example/b" + n, tapAd(adB));
	}

	@Test
	public void aClosedHomeLeavesNoReceiverBehind() {
		signIn("卫导");
		Intent release = new Intent(Constant.RESLEASE_DEST);
		// Counts the receivers for the release broadcast while this Home is alive. Creating and
		// destroying a second MainActivity must bring the count back to the same number, so the
		// second one unregisters what it registered.
		int open = shadowOf(main.getApplication()).getReceiversForIntent(release).size();
		Robolectric.buildActivity(MainActivity.class).setup().destroy(); // a second Home opened and closed
		assertEquals(open, shadowOf(main.getApplication()).getReceiversForIntent(release).size());
	}

	@Test
	public void deletingARouteAfterConfirmingRemovesItFromHomeAndTheStandIn() {
		signIn("吴导");
		published("西湖一日游");
		refresh("西湖一日游").findViewById(R.id.ll_delete).performClick();
		// The delete tap only opens a confirm dialog. Nothing is removed until its sure button is
		// clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		StandIn.awaitToast("删除成功");
		StandIn.await(() -> placeholder().getVisibility() == View.VISIBLE);
		assertEquals(null, row(home, "西湖一日游"));
		// The server side is checked too: the guide's posted list comes back empty.
		assertTrue(Device.post("user/getPostedDestList").contains("\"destList\":[]"));
	}

	@Test
	public void takingARouteOfflineAndOnlineFlipsItsRow() {
		signIn("郑导");
		published("西湖夜游");
		refresh("西湖夜游").findViewById(R.id.ll_open_close).performClick();
		StandIn.awaitToast("下架成功");
		// The row is looked up again inside the wait because the list is reloaded after the
		// toggle. The label must read closed.
		StandIn.await(() -> row(home, "西湖夜游") != null && "已关闭".equals(text(row(home, "西湖夜游"), R.id.tvOnlines)));
		// isOnline 0 on the server matches the closed label.
		assertEquals("0", StandIn.field(Device.post("user/getPostedDestList"), "isOnline"));
		row(home, "西湖夜游").findViewById(R.id.ll_open_close).performClick();
		StandIn.awaitToast("上架成功");
		StandIn.await(() -> row(home, "西湖夜游") != null && "已开启".equals(text(row(home, "西湖夜游"), R.id.tvOnlines)));
	}

	@Test
	public void theCustomerServiceButtonOpensAChatWithTheServiceAccountOrCallsIt() {
		signIn("冯导");
		main.tvcustomservice.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The second dialog entry is labelled with the customerService string and leads to the
		// service chat.
		assertEquals(main.getString(R.string.customerService), text(dialog.getWindow().getDecorView(), R.id.tv_content2));
		dialog.findViewById(R.id.ll_content2).performClick();
		// A one-element array lets the lambda hand out the intent it found, because a lambda can
		// only capture effectively final locals.
		Intent[] chat = new Intent[1];
		StandIn.await(() -> (chat[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		Friend service = (Friend) chat[0].getSerializableExtra("friend");
		assertEquals("在线客服", service.getNickName());
		assertNotNull(service.getUserId());
		// Choosing an entry also dismisses the dialog.
		assertFalse(dialog.isShowing());

		main.tvcustomservice.performClick();
		// The third entry starts an ACTION_CALL intent instead of a chat.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_content3).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
	}

	@Test
	public void aBookedRouteIsNotOpenedForEditing() {
		signIn("褚导");
		published("周末拼车");
		ChatTest.Peer tourist = new ChatTest.Peer("游客褚");
		// The booking comes from a second account, a ChatTest.Peer, using the destId read from the
		// guide's posted list. The route therefore shows one booker.
		tourist.post("tourist/bookRoute", "destId", StandIn.field(Device.post("user/getPostedDestList"), "destId"));
		View row = refresh("周末拼车");
		assertEquals("已约：1人", text(row, R.id.tvAbouted));
		row.findViewById(R.id.ll_edit).performClick();
		StandIn.awaitToast("已有人预定，请勿编辑");
		// With a booker present, the edit tap shows a refusal toast and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		tourist.close();
	}
}
