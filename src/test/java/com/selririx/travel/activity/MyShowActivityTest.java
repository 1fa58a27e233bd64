/*
 * Drives MyShowActivity in two modes: another user's shows, reached from a feed avatar through
 * their profile, and the signed-in user's own shows, reached from the Me tab. The first test
 * checks that the report dialog, a like made in the detail screen, and deletion all act on the
 * list of the screen they come from, not on the feed. The second test checks paging: a page that
 * failed offline loads on the next request, and the travel_show_add broadcast reloads from page
 * one. Posts and users are created through StandIn and ShaichangFragmentTest helpers before any
 * screen opens.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.row;
import static com.selririx.travel.Device.rows;
import static com.selririx.travel.activity.ShowDetailActivityTest.more;
import static com.selririx.travel.activity.ShowDetailActivityTest.moreOffline;
import static com.selririx.travel.fragment.ShaichangFragmentTest.openFeed;
import static com.selririx.travel.fragment.ShaichangFragmentTest.postShow;
import static com.selririx.travel.fragment.ShaichangFragmentTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.model.PostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShowActivityTest {

	/**
	 * The row's data object from the list's row adapter, so counts such as praises can be read
	 * without inflating views.
	 */
	private static PostData post(ListView list, int row) {
		return (PostData) rows(list).getItem(row);
	}

	@Test
	public void aUsersShowsReportAndCountOnTheirOwnRowsAndMyShowsDelete() {
		String other = StandIn.register("秀友");
		postShow(other, "秀友旧帖");
		postShow(other, "秀友新帖");
		String phone = StandIn.register("看秀人");
		postShow(phone, "我的晒场帖");
		MainActivity main = StandIn.login(phone);
		ListView feed = openFeed(main, "我的晒场帖");

		// the other user's avatar → their profile → their shows (common/getUserShowList)
		row(feed, 1).findViewById(R.id.user_img).performClick();
		UserInfoActivity profile = StandIn.next(main, UserInfoActivity.class);
		profile.findViewById(R.id.rl_photo).performClick();
		// Built from the intent the profile started, so the show screen gets the other user's id
		// from that intent and lists their shows rather than the viewer's.
		ActivityController<MyShowActivity> screen = Robolectric.buildActivity(MyShowActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup();
		MyShowActivity theirs = screen.get();
		ListView list = (ListView) theirs.findViewById(R.id.lv_show);
		StandIn.await(() -> "秀友新帖".equals(title(list, 0)));
		assertEquals(2, rows(list).getCount());

		// 举报 on their first row: the report dialog is this screen's (not the feed's, whose first row is mine)
		row(list, 0).findViewById(R.id.tv_oper).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog report = ShadowDialog.getLatestDialog();
		// The dialog's base context must be this MyShowActivity; a dialog built on the feed's
		// activity would act on the feed's first row, which is the viewer's own post.
		assertSame(theirs, ((ContextWrapper) report.getContext()).getBaseContext());
		report.findViewById(R.id.btn_feifa).performClick();
		StandIn.awaitToast("已举报");

		// a like in its detail comes back to that row only
		list.performItemClick(row(list, 0), 1, 1);
		ShowDetailActivity detail = StandIn.next(theirs, ShowDetailActivity.class);
		StandIn.await(() -> detail.findViewById(R.id.tvTitleRight).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.iv_good).performClick();
		StandIn.awaitToast("赞+1");
		detail.findViewById(R.id.back_img).performClick();
		StandIn.await(() -> "1".equals(post(list, 0).getPraiseCount()));
		// The feed still shows 0 praises for its first row, which is the viewer's own post: the
		// like was applied only to the other user's row.
		assertEquals("0", post(feed, 0).getPraiseCount());

		// back to the Me tab → 我的晒场 (user/getMyShowList): delete my show
		theirs.findViewById(R.id.back_img).performClick();
		// The other user's screen is destroyed before the user's own is opened, so only one
		// MyShowActivity is alive when the delete is checked.
		screen.pause().stop().destroy();
		MyShowActivity mine = Device.openFromMeTab(main, R.id.rl_photo, MyShowActivity.class);
		ListView myList = (ListView) mine.findViewById(R.id.lv_show);
		StandIn.await(() -> "我的晒场帖".equals(title(myList, 0)));
		row(myList, 0).findViewById(R.id.tv_oper).performClick();
		// Deleting asks for confirmation first, and the list only empties after btn_sure.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		StandIn.await(() -> rows(myList).getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedPageComesWithTheNextPullAndANewShowReloadsFromTheFirstPage() {
		String phone = StandIn.register("多帖人");
		// 21 posts at 10 a page make three pages: the newest, 帖21, is first and page 2 runs from
		// 帖11 to 帖2.
		for (int i = 1; i <= 21; i++) {
			postShow(phone, "帖" + i);
		}
		MainActivity main = StandIn.login(phone);
		MyShowActivity mine = Device.openFromMeTab(main, R.id.rl_photo, MyShowActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lv_show);
		StandIn.await(() -> "帖21".equals(title(list, 0)));

		// page 2 asked for offline, then again online: it comes
		moreOffline(list);
		more(list);
		StandIn.await(() -> rows(list).getCount() == 20);
		// Row 10 is the first row of page 2: 21 - 10 = 帖11, so page 2 was appended once, not
		// twice.
		assertEquals("帖11", title(list, 10));

		// a show published (PublishBBSActivity then sends travel_show_add): page 1 again
		Device.post("show/publishShow", "type", "0", "title", "新帖", "topicContent", "新帖", "phoneType", "测试机");
		mine.sendBroadcast(new Intent("travel_show_add"));
		StandIn.await(() -> "新帖".equals(title(list, 0)));
		// A single page again: the broadcast reloads from page one and drops the rows of page 2.
		assertEquals(10, rows(list).getCount());
	}
}
