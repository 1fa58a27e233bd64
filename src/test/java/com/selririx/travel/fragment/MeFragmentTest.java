/*
 * Checks the Me tab (tab index 3 of MainActivity) for a new StandIn user. It covers the header
 * data, the screen each row opens, the shows-photo strip and its reload, and the frozen-wallet
 * dialog. meTab clicks the tab and waits until the name view shows the user's nickname, which
 * marks the user data as loaded. Started screens are read from the shadow's queue of started
 * activities, so each call to opens consumes one intent.
 */
package com.selririx.travel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.activity.CashActivity;
import com.selririx.travel.activity.LearnCarWardActivity;
import com.selririx.travel.activity.LockInfoDetailActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.MeActivity;
import com.selririx.travel.activity.MyOrderActivity;
import com.selririx.travel.activity.MyShowActivity;
import com.selririx.travel.activity.SetActivity;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.photoview.image.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** The Me tab of the signed-in user, once its data has come. */
	private static MainActivity meTab(MainActivity main, String nickName) {
		// Child 3 of the tab widget is the Me tab. Waiting on the name keeps the later text checks
		// from racing the data load.
		main.mTabWidget.getChildAt(3).performClick();
		StandIn.await(() -> nickName.equals(text(main, R.id.coach_name_tv)));
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String opens(MainActivity main, int row) {
		main.findViewById(row).performClick();
		// Takes the next started activity off the shadow's queue. If the click started nothing,
		// this call throws a NullPointerException.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMeTabShowsTheUsersDataAndEachRowOpensItsScreen() {
		MainActivity main = meTab(StandIn.newUser("钱师傅"), "钱师傅");
		// A new user's balance is shown as zero with two decimals.
		assertEquals("￥0.00", text(main, R.id.tvRate));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sex_iv).getVisibility());
		// The head image shown must be the one that Engine stores for the signed-in user.
		assertTrue(Device.showsImage((ImageView) main.findViewById(R.id.coach_head_iv), Engine.getInstance().getHeadImg(app)));
		assertEquals(MeActivity.class.getName(), opens(main, R.id.rl_user_info));
		assertEquals(LearnCarWardActivity.class.getName(), opens(main, R.id.rl_reward));
		assertEquals(CashActivity.class.getName(), opens(main, R.id.rl_wallet));
		assertEquals(MyOrderActivity.class.getName(), opens(main, R.id.rl_order));
		assertEquals(MyShowActivity.class.getName(), opens(main, R.id.rl_photo));
		assertEquals(SetActivity.class.getName(), opens(main, R.id.rl_setting));
	}

	@Test
	public void aPublishedShowsPhotoIsOnTheMeTabOnceAlsoAfterAReloadAndOpensTheViewer() {
		MainActivity user = StandIn.newUser("韩师傅");
		String img = Device.upload();
		// The show is posted before the tab opens, so the first load already contains its photo.
		Device.post("show/publishShow", "type", "0", "title", "古镇", "imgList",
				"{\"imgList\":[{\"imgId\":\"" + img + "\"}]}");
		MainActivity main = meTab(user, "韩师傅");
		LinearLayout shows = (LinearLayout) main.findViewById(R.id.home_image_list);
		StandIn.await(() -> shows.getChildCount() == 1);
		// The first child is kept so a rebuilt strip can be told apart from the old one.
		View first = shows.getChildAt(0);
		app.sendBroadcast(new Intent(Constant.UPDATE_USERINFO)); // as EditInfoActivity does after a change
		// The wait ends when the strip has been rebuilt, either with a different count or a
		// different first child. The count of 1 that follows proves the reload did not add the
		// photo twice.
		StandIn.await(() -> shows.getChildCount() != 1 || shows.getChildAt(0) != first);
		assertEquals(1, shows.getChildCount());

		shows.getChildAt(0).findViewById(R.id.ivImg).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer opens at index 0, the only photo.
		assertEquals(0, viewer.getIntExtra("position", -1));
		ArrayList<String> pics = viewer.getStringArrayListExtra("picList");
		assertEquals(1, pics.size());
		// The picture URL contains the uploaded image id under /files/, followed by an extension.
		assertTrue(pics.get(0), pics.get(0).contains("/files/" + img + "."));
	}

	@Test
	public void aFrozenWalletShowsWhyAndOpensTheLockDetailInsteadOfTheWallet() {
		// The wallet is locked on the server after sign-in, with a comment and a tips text.
		String userId = Engine.getInstance().getUserId(StandIn.newUser("孔师傅"));
		StandIn.post("admin/lockWallet", "userId", userId, "comment", "提现信息异常", "tips",
				"请联系客服解冻");
		// the app started again (its stored login) reads the frozen state
		MainActivity main = meTab(StandIn.next(StandIn.launch(), MainActivity.class), "孔师傅");
		// With the wallet frozen, the wallet row shows a dialog instead of starting CashActivity.
		main.findViewById(R.id.rl_wallet).performClick();
		Dialog frozen = ShadowDialog.getLatestDialog();
		assertEquals("您的钱包已被冻结", ((TextView) frozen.findViewById(R.id.title)).getText().toString());
		assertEquals("冻结钱包的原因：提现信息异常", ((TextView) frozen.findViewById(R.id.tvComment)).getText().toString());
		// The dialog's sure button opens the lock detail. The comment is passed as reason and the
		// tips as lockedTips.
		frozen.findViewById(R.id.sure).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(LockInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("提现信息异常", detail.getStringExtra("reason"));
		assertEquals("请联系客服解冻", detail.getStringExtra("lockedTips"));
	}
}
