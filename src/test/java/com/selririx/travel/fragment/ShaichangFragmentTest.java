/*
 * Covers the show feed on tab index 1 of MainActivity. It tests paging through the footer,
 * reloading from page one after a publish, the index handed to a show's detail, and publishing
 * with a device photo picked through the album. The static helpers post as a second account by
 * signing it in at StandIn. They read rows through Device.rows, so a list cleared mid-reload
 * yields null instead of an exception. Every step waits on the feed's data, because replies arrive
 * asynchronously.
 */
package com.selririx.travel.fragment;

import static com.selririx.travel.Device.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.MyShowActivity;
import com.selririx.travel.activity.PublishBBSActivity;
import com.selririx.travel.activity.ShowDetailActivity;
import com.selririx.travel.imglist.ImgFileListActivity;
import com.selririx.travel.model.PostData;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShaichangFragmentTest {

	/** Calls the stand-in as the user (signed in there, the other user's side); returns the reply. */
	public static String postAs(String phone, String path, String... fields) {
		// Logs in with the shared test password hashed by MD5Util, then passes the returned userId
		// and token to StandIn.postAs. Each call performs a fresh login.
		String login = StandIn.post("common/userLogin", "phoneNum", phone, "password", MD5Util.getMD5(StandIn.PASSWORD));
		return StandIn.postAs(StandIn.field(login, "userId"), StandIn.field(login, "token"), path, fields);
	}

	/** Posts a text show for the user. */
	public static void postShow(String phone, String title) {
		postAs(phone, "show/publishShow", "type", "0", "title", title, "topicContent", "内容：" + title, "phoneType", "测试机");
	}

	/** The row's title, or null while the list has no such row (it is cleared before a reload). */
	public static String title(ListView list, int row) {
		// Returns null rather than throwing when the index is at or past the adapter count.
		return row < rows(list).getCount() ? ((PostData) rows(list).getItem(row)).getTitle() : null;
	}

	/** Signs in and opens the 晒场 tab; returns its list once the newest show is the given one. */
	public static ListView openFeed(MainActivity main, String newest) {
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		// Idling the main looper runs the pending work from the tab switch before lv_shaichang is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView feed = (ListView) main.findViewById(R.id.lv_shaichang);
		StandIn.await(() -> newest.equals(title(feed, 0)));
		return feed;
	}

	@Test
	public void feedPagesOnAndAPublishReloadsItFromTheFirstPage() {
		String other = StandIn.register("晒友甲");
		// Eleven shows are one more than a page. The first page holds 10 rows and the oldest show
		// waits for the next page.
		for (int i = 1; i <= 11; i++) {
			postShow(other, "翻页" + i);
		}
		MainActivity main = StandIn.newUser("翻页人");
		ListView feed = openFeed(main, "翻页11");
		assertEquals(10, rows(feed).getCount());

		// 查看更多 (the footer) loads the next page, older than the last row
		feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed).performClick();
		// Advances the main looper by one second, so any delayed work posted by the click runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> rows(feed).getCount() > 10);
		// Row 10 is the eleventh item, which is the oldest show.
		assertEquals("翻页1", title(feed, 10));
		ArrayList<String> ids = new ArrayList<String>();
		// Show ids across both pages must all differ, so the second page must start after the last
		// row instead of repeating it.
		for (int i = 0; i < rows(feed).getCount(); i++) {
			String id = ((PostData) rows(feed).getItem(i)).getShowId();
			assertTrue("twice: " + id, !ids.contains(id));
			ids.add(id);
		}

		// publishing a show (its travel_show_add) reloads page 1: it comes first
		main.findViewById(R.id.ll_release).performClick();
		PublishBBSActivity publish = StandIn.next(main, PublishBBSActivity.class);
		((EditText) publish.findViewById(R.id.et_title)).setText("翻页新帖");
		((EditText) publish.findViewById(R.id.et_content)).setText("只有文字");
		publish.findViewById(R.id.tvTitleRight).performClick();
		// The new show must come first after the publish.
		StandIn.await(() -> "翻页新帖".equals(title(feed, 0)));
		// Because the feed is reloaded from page 1, the count drops back to 10 instead of growing
		// past 11.
		assertEquals(10, rows(feed).getCount());

		// a row opens its detail, with the index the detail's broadcasts come back with
		feed.performItemClick(feed.getAdapter().getView(2, null, feed), 2, 2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((PostData) rows(feed).getItem(1)).getShowId(), detail.getStringExtra("showId"));
		// The type extra names the broadcast the detail sends back when the show is deleted.
		assertEquals("travel_show_delete", detail.getStringExtra("type"));
		assertEquals(1, detail.getIntExtra("position", -1));
	}

	@Test
	public void publishedShowWithAPhotoComesFirstInTheFeedAndMyShows() throws Exception {
		String other = StandIn.register("晒友乙");
		postShow(other, "别人的帖子");
		MainActivity main = StandIn.newUser("发帖人");
		ListView feed = openFeed(main, "别人的帖子");

		main.findViewById(R.id.ll_release).performClick();
		PublishBBSActivity publish = StandIn.next(main, PublishBBSActivity.class);
		((EditText) publish.findViewById(R.id.et_title)).setText("洱海日出");
		publish.findViewById(R.id.tvTitleRight).performClick();
		// Publishing with a title but no content and no photo is refused with a toast.
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());

		// the add cell → 从相册选择: the album (ImgFileListActivity) over the device's photos, one ticked
		Device.devicePhoto("erhai.jpg");
		GridView photos = (GridView) publish.findViewById(R.id.gv_post);
		// Cell 0 of the photo grid is the add cell. It opens a popup whose select-photo button
		// leads to the album.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Device.popup(publish, R.id.btnSelectPhoto).performClick();
		ImgFileListActivity album = Device.open(publish, ImgFileListActivity.class);
		ListView folders = (ListView) album.findViewById(R.id.listView1);
		// Picks the first folder, ticks its first image and confirms. Device.answer then returns
		// the album's result to the publish screen.
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		GridView grid = (GridView) album.findViewById(R.id.gridView1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1).performClick();
		album.findViewById(R.id.button3).performClick();
		Device.answer(album);
		// The grid now holds the picked photo plus the add cell, hence 2.
		assertEquals(2, photos.getAdapter().getCount());
		publish.findViewById(R.id.tvTitleRight).performClick();
		// Publishing closes the screen; the success toast is checked once it is finishing.
		StandIn.await(publish::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		StandIn.await(() -> "洱海日出".equals(title(feed, 0)));
		PostData mine = (PostData) rows(feed).getItem(0);
		assertEquals(1, mine.getImgList().size());
		// The other account's show moves to second place.
		assertEquals("别人的帖子", title(feed, 1));

		// its detail shows the photo; a tap opens it big
		feed.performItemClick(feed.getAdapter().getView(1, null, feed), 1, 1);
		ShowDetailActivity detail = StandIn.next(main, ShowDetailActivity.class);
		StandIn.await(() -> detail.findViewById(R.id.iv_oneimage).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.iv_oneimage).performClick();
		ImagePagerActivity big = StandIn.next(detail, ImagePagerActivity.class);
		// The viewer gets a one-item list holding the show's original image URL.
		assertEquals(Arrays.asList(mine.getImgList().get(0).getOrientUrl()), big.getIntent().getSerializableExtra("picList"));

		// Me → 我的晒场 lists it first; the Me tab's photo row holds its photo
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		// The Me tab's photo strip gets one child for the one photo.
		StandIn.await(() -> ((ViewGroup) main.findViewById(R.id.home_image_list)).getChildCount() == 1);
		main.findViewById(R.id.rl_photo).performClick();
		MyShowActivity myShows = StandIn.next(main, MyShowActivity.class);
		ListView list = (ListView) myShows.findViewById(R.id.lv_show);
		StandIn.await(() -> rows(list).getCount() == 1);
		assertEquals("洱海日出", title(list, 0));
		// In the user's own list, each row's operation label is delete.
		assertEquals("删除", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.tv_oper)).getText().toString());
	}
}
