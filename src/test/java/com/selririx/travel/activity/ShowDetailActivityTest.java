/*
 * Exercises the show detail screen end to end. Shows are posted through helpers from
 * ShaichangFragmentTest, and then a second registered user signs in, opens the 晒场 feed and taps
 * into the detail. openFirst fills the fields main and feed, and later steps read them when they
 * return to the feed or build a detail screen from a showId alone, so every test calls openFirst
 * before those steps. The tests cover likes, comments with emoji and replies, deletion, sharing
 * and reporting, shows that are deleted or not loaded yet, and comment paging that recovers after
 * a failed offline request.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.rows;
import static com.selririx.travel.StandIn.awaitToast;
import static com.selririx.travel.fragment.ShaichangFragmentTest.openFeed;
import static com.selririx.travel.fragment.ShaichangFragmentTest.postAs;
import static com.selririx.travel.fragment.ShaichangFragmentTest.postShow;
import static com.selririx.travel.fragment.ShaichangFragmentTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.model.PostData;
import com.selririx.travel.vo.Comment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailActivityTest {

	/**
	 * Set by openFirst; used as the parent context for intents that open the detail directly.
	 */
	private MainActivity main;
	/**
	 * The feed's ListView, kept so a test can check that its rows refresh after leaving the detail
	 * or deleting a show.
	 */
	private ListView feed;

	/** The user signs in, opens the 晒场 tab and taps its first row, the show titled so. */
	private ShowDetailActivity openFirst(String phone, String title) {
		main = StandIn.login(phone);
		feed = openFeed(main, title);
		// Adapter position 1 is tapped while rows(feed) item 0 is the first show, so the feed's
		// own adapter holds one row ahead of the shows.
		feed.performItemClick(feed.getAdapter().getView(1, null, feed), 1, 1);
		ShowDetailActivity detail = StandIn.next(main, ShowDetailActivity.class);
		// Waiting for the title proves that the detail has loaded the show being checked, not that
		// a blank screen merely opened.
		StandIn.await(() -> title.equals(text(detail, R.id.tv_title)));
		return detail;
	}

	private static String text(ShowDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
	}

	private static ListView comments(ShowDetailActivity a) {
		return (ListView) a.findViewById(R.id.lv_bbs_detail);
	}

	/**
	 * Reads the Comment model behind a row through rows, not the row view, so the checks hold
	 * whatever the row layout displays.
	 */
	private static Comment comment(ShowDetailActivity a, int row) {
		return (Comment) rows(comments(a)).getItem(row);
	}

	@Test
	public void likeUnlikeCommentWithAnEmojiReplyAndDeleteMyComment() {
		String author = StandIn.register("山友");
		postShow(author, "苍山徒步");
		ShowDetailActivity detail = openFirst(StandIn.register("评论人"), "苍山徒步");
		// A viewer who is not the author gets 举报 in the title bar; for the author it is 删除, as the
		// delete test checks.
		assertEquals("举报", text(detail, R.id.tvTitleRight));
		// rl_empty is the placeholder shown while the show has no comments.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_empty).getVisibility());

		detail.findViewById(R.id.iv_good).performClick();
		awaitToast("赞+1");
		// The like button toggles, so two taps move the count from 0 to 1 and back to 0.
		assertTrue(text(detail, R.id.tv_good).endsWith("1"));
		detail.findViewById(R.id.iv_good).performClick();
		awaitToast("取消赞");
		assertTrue(text(detail, R.id.tv_good).endsWith("0"));

		detail.findViewById(R.id.tv_send).performClick();
		// An empty reply is refused with a toast, and no comment is sent.
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());

		// 好美 + the first emoji of the panel
		EditText reply = (EditText) detail.findViewById(R.id.et_reply);
		reply.setText("好美");
		// The caret is moved to the end so the emoji lands after 好美, not in front of it.
		reply.setSelection(reply.length());
		detail.findViewById(R.id.iv_expresion).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_expression).getVisibility());
		// The emoji pager is filled after a short delay; idling the main looper for 100 ms lets
		// its first GridView exist before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView emojis = (GridView) ((ViewGroup) detail.findViewById(R.id.vp_expression)).getChildAt(0);
		emojis.performItemClick(null, 0, 0);
		// Emoji go into the text as bracketed tokens, so the first one turns 好美 into 好美[微笑].
		assertEquals("好美[微笑]", reply.getText().toString());
		detail.findViewById(R.id.tv_send).performClick();
		awaitToast("评论成功");
		StandIn.await(() -> rows(comments(detail)).getCount() == 1);
		assertEquals("好美[微笑]", comment(detail, 0).getComment());
		// The header counts the show's replies as 帖子回复 (n).
		assertEquals("帖子回复 (1)", text(detail, R.id.tv_receive));

		// reply to my comment (its reply icon), then delete the reply
		rows(comments(detail)).getView(0, null, comments(detail)).findViewById(R.id.iv_reply).performClick();
		// The reply icon targets that comment's author, named in the hint; here that is the
		// commenter's own nickname.
		StandIn.await(() -> reply.getHint().toString().equals("回复 评论人："));
		reply.setText("谢谢");
		detail.findViewById(R.id.tv_send).performClick();
		StandIn.await(() -> rows(comments(detail)).getCount() == 2);
		// The new reply sorts first, so row 0 is the reply addressed to 评论人.
		assertEquals("评论人", comment(detail, 0).getToNickName());
		rows(comments(detail)).getView(0, null, comments(detail)).findViewById(R.id.tv_del).performClick();
		confirm();
		awaitToast("删除成功");
		assertEquals(1, rows(comments(detail)).getCount());
		// After the reply is deleted the list holds one comment again, and the header reads one as
		// well.
		assertEquals("帖子回复 (1)", text(detail, R.id.tv_receive));

		// a comment the author has removed meanwhile: the stand-in's msg reply
		postAs(author, "show/delShowComment", "commentId", comment(detail, 0).getCommentId());
		rows(comments(detail)).getView(0, null, comments(detail)).findViewById(R.id.tv_del).performClick();
		confirm();
		awaitToast("删除失败");

		// back: the feed row shows the new counts
		detail.findViewById(R.id.back_img).performClick();
		// getCommentCount returns a String, so the feed row's count is compared with the text 1.
		StandIn.await(() -> "1".equals(((PostData) rows(feed).getItem(0)).getCommentCount()));
	}

	@Test
	public void shareThroughWeChatAndReportTheShow() {
		postShow(StandIn.register("海友"), "鼓浪屿");
		ShowDetailActivity detail = openFirst(StandIn.register("分享人"), "鼓浪屿");

		// without WeChat: its download page
		detail.findViewById(R.id.iv_share).performClick();
		// layout_weixin is the share dialog's entry for the chat app; while that app's package is
		// absent, the screen shows a toast and starts a view of its download page.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_weixin).performClick();
		assertEquals("您还没安装微信客户端，请自行下载", ShadowToast.getTextOfLatestToast());
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(Uri.parse("http://weixin.qq.com/m"), page.getData());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a PackageInfo named com.tencent.mm with Robolectric's package manager is
		// what makes the screen treat the app as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		detail.findViewById(R.id.iv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_weixin).performClick();
		awaitToast("分享成功");
		// A successful share raises the share count, shown as 分享n.
		assertEquals("分享1", text(detail, R.id.tv_transmit));

		detail.findViewById(R.id.tvTitleRight).performClick();
		// Reporting goes through a dialog; its btn_yanlun choice sends the report and the dialog
		// closes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yanlun).performClick();
		awaitToast("已举报");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deleteMyShowFromTheFeedOrFromANotice() {
		String phone = StandIn.register("删帖人");
		postShow(phone, "旧帖");
		postShow(phone, "要删的帖");
		ShowDetailActivity detail = openFirst(phone, "要删的帖");
		// For the author's own show the title-bar action is 删除 instead of 举报.
		assertEquals("删除", text(detail, R.id.tvTitleRight));
		detail.findViewById(R.id.tvTitleRight).performClick();
		confirm();
		// The detail finishes right after the confirmation, while the feed refresh and the toast
		// come afterwards.
		assertTrue(detail.isFinishing());
		// Shows are listed newest first, so once 要删的帖 is gone, 旧帖 becomes row 0.
		StandIn.await(() -> "旧帖".equals(title(feed, 0)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// opened from an order notice (showId only): it deletes the show itself
		String showId = ((PostData) rows(feed).getItem(0)).getShowId();
		// Built directly with only a showId extra, as a notice opens it, so the title below can
		// come only from a lookup of that id.
		ShowDetailActivity fromNotice = org.robolectric.Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent(main, ShowDetailActivity.class).putExtra("showId", showId)).setup().get();
		StandIn.await(() -> "旧帖".equals(text(fromNotice, R.id.tv_title)));
		fromNotice.findViewById(R.id.tvTitleRight).performClick();
		confirm();
		StandIn.await(fromNotice::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// opened again (from a list not yet refreshed): the toast, and the screen closes
		ShowDetailActivity gone = org.robolectric.Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent(main, ShowDetailActivity.class).putExtra("showId", showId)).setup().get();
		// The show no longer exists, so the screen shows a toast and finishes on its own.
		StandIn.await(gone::isFinishing);
		assertEquals("帖子不存在或已删除", ShadowToast.getTextOfLatestToast());

		// like and share tapped before the detail has come do nothing
		ShowDetailActivity early = org.robolectric.Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent(main, ShowDetailActivity.class).putExtra("showId", showId)).create().get();
		early.findViewById(R.id.iv_good).performClick();
		early.findViewById(R.id.iv_share).performClick();
		StandIn.await(early::isFinishing);
	}

	@Test
	public void aPageOfCommentsThatFailedComesWithTheNextPull() {
		String author = StandIn.register("话多");
		postShow(author, "热帖");
		// StandIn.field takes the showId from the author's own show list response.
		String showId = StandIn.field(postAs(author, "user/getMyShowList"), "showId");
		// Eleven comments make one full page of ten plus a single comment on page 2.
		for (int i = 1; i <= 11; i++) {
			postAs(author, "comment/newShowComment", "showId", showId, "comment", "评论" + i);
		}
		String phone = StandIn.register("翻评论");
		ListView list = comments(openFirst(phone, "热帖"));
		assertEquals(10, rows(list).getCount());

		// page 2 asked for offline, then again online: it comes
		moreOffline(list);
		more(list);
		StandIn.await(() -> rows(list).getCount() == 11);
	}

	/** 查看更多 (the list's footer), after the app's delay. */
	static void more(ListView list) {
		// The footer is the adapter's last view; clicking it starts the load, and one second of
		// idling lets the screen's delayed request run.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 查看更多 with the phone offline (the network error shows); then online again. */
	static void moreOffline(ListView list) {
		Device.network(false);
		more(list);
		// The network-error toast is awaited before going back online, so the failed request has
		// fully ended first.
		awaitToast(list.getContext().getString(R.string.net_error));
		Device.network(true);
	}
}
