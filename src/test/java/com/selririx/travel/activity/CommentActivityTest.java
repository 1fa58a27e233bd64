/*
 * Drives the guide's comment screens against the server: route publishes a route as the signed-in
 * guide and has a tourist comment on it n times, then the test walks from the Me screen to the
 * grouped comments and on to one route's paged list. Each screen loads asynchronously, so every
 * check waits with StandIn.await and reads rendered rows back through text and row. The order
 * matters: routes and comments must exist before MeActivity opens, and the second login at the end
 * comes last because it voids the session the earlier screens used.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.rows;
import static com.selririx.travel.fragment.ShaichangFragmentTest.postAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J29: my routes with their tourists' comments (MeActivity → 评价), and all of a route's comments page by page. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/**
	 * Reads the text of the TextView with that id under parent; a view of another type fails with
	 * a ClassCastException.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A route of the signed-in guide with one category, commented on n times by the tourist. */
	private static void route(String kind, String title, String tourist, int n) {
		// Both dest and title take the same string, so the group header shows it and each comment
		// can be told apart as title plus its index.
		Device.publish(kind, "\"dest\":\"" + title + "\",\"title\":\"" + title
				+ "\",\"sceneInfo\":{\"des\":\"好风景\",\"imgList\":[]}");
		// Takes the first destId in the posted list so that the comments go to the route that was
		// just published.
		String destId = StandIn.field(Device.post("user/getPostedDestList"), "destId"); // the newest
		// Comments are numbered from 1 to n, all with 4 stars; with n = 26 the newest is "莫干山26".
		for (int i = 1; i <= n; i++) {
			postAs(tourist, "tourist/commentDest", "destId", destId, "comment", title + i, "star", "4");
		}
	}

	/**
	 * Builds the row at that position from the adapter returned by rows, with no recycled view,
	 * and returns its comment text.
	 */
	private static String row(ListView list, int row) {
		return text(rows(list).getView(row, null, list), R.id.tvComment);
	}

	@Test
	public void myRoutesShowTheirNewestCommentsAndAllOfThemPageOnAndRefresh() {
		String tourist = StandIn.register("评价游客");
		String guide = StandIn.register("评价导游");
		MainActivity main = StandIn.login(guide);
		// Two routes with 2 and 26 comments: one group needs no link to more, the other spills
		// over into a second page.
		route("PrivateCar", "西湖", tourist, 2);
		route("SelfDrive", "莫干山", tourist, 26);

		MeActivity me = Device.openFromMeTab(main, R.id.rl_user_info, MeActivity.class);
		// The counter sums both routes, 2 + 26 = 28, and the average of stars that are all 4 is
		// "4".
		StandIn.await(() -> "(28)".equals(text(me.getWindow().getDecorView(), R.id.tvCommentNum)));
		assertEquals("4", text(me.getWindow().getDecorView(), R.id.tvEvaluate));
		me.findViewById(R.id.rl_comment).performClick();
		CommentActivity comments = StandIn.next(me, CommentActivity.class);
		ExpandableListView groups = (ExpandableListView) comments.findViewById(R.id.expandableListView);
		// The adapter is set after the load, so the null check comes first and the count of 2
		// confirms that both routes arrived.
		StandIn.await(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// Group 0 is the route published last, so the newer route is listed first.
		View first = adapter.getGroupView(0, false, null, groups);
		assertEquals("莫干山", text(first, R.id.tvTitle));
		assertEquals("face【向导分享】好风景", text(first, R.id.tvContent));
		assertEquals("查看更多(共26条) ", text(first, R.id.tvMore));
		// Child 1 of the inline container holds comment 25, the second newest of 26.
		View inline = ((ViewGroup) first.findViewById(R.id.signup_container)).getChildAt(1);
		assertEquals("莫干山25", text(inline, R.id.tvComment));
		assertEquals("评价游客", text(inline, R.id.tvUserName));
		View second = adapter.getGroupView(1, false, null, groups);
		// A route with only two comments has everything inline, so its link to more is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.tvMore).getVisibility());

		// two comments are all there is; more than two open 更多评价
		groups.performItemClick(second, 1, 1);
		assertNull(shadowOf(comments).getNextStartedActivity());
		groups.performItemClick(first, 0, 0);
		MoreCommentActivity more = StandIn.next(comments, MoreCommentActivity.class);
		ListView list = (ListView) more.findViewById(R.id.listView);
		// The first page holds 25 of the 26 comments, newest first, so row i shows comment 26 − i.
		StandIn.await(() -> rows(list).getCount() == 25);
		assertEquals("莫干山26", row(list, 0));
		// The last adapter position is the load-more footer, one past the rows counted by rows;
		// clicking it asks for page 2.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 查看更多
		// Lets the delayed page request run before waiting for its rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> rows(list).getCount() == 26);
		// Page 2 appends the single remaining comment, so row 24 is 26 − 24 = 2 and row 25 is
		// comment 1.
		assertEquals("莫干山2", row(list, 24));
		assertEquals("莫干山1", row(list, 25));

		// pulled down: page 1 again, from the newest
		shadowOf(Looper.getMainLooper()).idle();
		Device.pull(list);
		// A refresh replaces the list instead of appending to it, so the count drops back from 26
		// to 25.
		StandIn.await(() -> rows(list).getCount() == 25);
		assertEquals("莫干山26", row(list, 0));

		// signed in on another phone: this session's list answers with a msg, shown as a toast
		StandIn.post("common/userLogin", "phoneNum", guide, "password", MD5Util.getMD5(StandIn.PASSWORD));
		me.findViewById(R.id.rl_comment).performClick();
		StandIn.next(me, CommentActivity.class);
		// The comment list request is refused, and its msg reaches the user as a toast.
		StandIn.awaitToast("登录已失效，请重新登录");
	}
}
