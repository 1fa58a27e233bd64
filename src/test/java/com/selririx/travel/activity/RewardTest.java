/*
 * Exercises the rewards, incentives and invitation screens on top of a signed-in WalletTest
 * instance, reusing its main activity and its rows, text and awaitText helpers. Share records are
 * seeded through Device.post before a screen opens, and each test then waits for the totals and
 * list rows it expects. Sharing is checked twice: first with no client app installed, which gives
 * a toast and a view intent, and then after the package manager is given the other app, whose
 * share appears in the rewards list.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.activity.WalletTest.rows;
import static com.selririx.travel.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23 rewards, J24 inviting friends by sharing: from the Me tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
	/**
	 * Holds the signed-in state; wallet.signIn must run before openRewards, which drives
	 * wallet.main.
	 */
	final WalletTest wallet = new WalletTest();

	/** Me tab → rewards. */
	LearnCarWardActivity openRewards(String sum) {
		// Tab index 3 holds the rewards row, and the wait covers that row appearing only after the
		// tab switch.
		wallet.main.mTabWidget.getChildAt(3).performClick();
		StandIn.await(() -> wallet.main.findViewById(R.id.rl_reward) != null);
		wallet.main.findViewById(R.id.rl_reward).performClick();
		LearnCarWardActivity rewards = StandIn.next(wallet.main, LearnCarWardActivity.class);
		WalletTest.awaitText(rewards, R.id.tv_summoney, sum);
		return rewards;
	}

	static String row(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rewardsShowTheSumTheSharesAndTheRules() {
		wallet.signIn();
		// Two share records, of types 0 and 2. openRewards then waits for the total 2.00, and the
		// list must reach two rows.
		Device.post("user/shareReceive", "type", "0");
		Device.post("user/shareReceive", "type", "2");
		final LearnCarWardActivity rewards = openRewards("2.00");
		assertEquals("0人", text(rewards, R.id.tv_regcount));
		StandIn.await(() -> rows(rewards, R.id.lv_cardetail).getCount() == 2);
		// Asking the adapter for the first row's view lets its text fields be read without
		// scrolling the list.
		View first = rows(rewards, R.id.lv_cardetail).getView(0, null, (ListView) rewards.findViewById(R.id.lv_cardetail));
		assertEquals("分享到QQ好友", row(first, R.id.tvContent));
		assertEquals("+￥1.00", row(first, R.id.tvMoney));

		rewards.findViewById(R.id.tvTitleRight).performClick();
		final RewardRuleActivity rule = StandIn.next(rewards, RewardRuleActivity.class);
		StandIn.await(() -> text(rule, R.id.tv_rate).contains("10%"));
		assertTrue(text(rule, R.id.tv_tip1).contains("分享红包"));
	}

	@Test
	public void travelIncentivesShowTheSumAndTheDetailTabs() {
		wallet.signIn();
		Device.post("user/shareReceive", "type", "3");
		final TravelIncentivesActivity incentives = Robolectric.buildActivity(TravelIncentivesActivity.class,
				new Intent()).setup().get();
		WalletTest.awaitText(incentives, R.id.tv_summoney, "1.00");

		incentives.findViewById(R.id.rlDetailed).performClick();
		// Tapping the detail header moves the pager to page 1. Its cash list exists only once that
		// page is built, hence the null check inside the wait.
		assertEquals(1, ((ViewPager) incentives.findViewById(R.id.view_pager)).getCurrentItem());
		StandIn.await(() -> incentives.findViewById(R.id.cashList) != null
				&& rows(incentives, R.id.cashList).getCount() == 1);

		incentives.findViewById(R.id.tvTitleRight).performClick();
		RewardActivity rules = StandIn.next(incentives, RewardActivity.class);
		rules.findViewById(R.id.back_img).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void sharingIsRecordedWithTheAppAndOpensItsDownloadPageWithout() {
		wallet.signIn();
		LearnCarWardActivity rewards = openRewards("0.00");
		rewards.findViewById(R.id.btn_get).performClick();
		final InviteFriendActivity invite = StandIn.next(rewards, InviteFriendActivity.class);
		StandIn.await(() -> text(invite, R.id.tv_rate).contains("10%"));

		invite.findViewById(R.id.layout_qq).performClick();
		// With no client installed for this target, the screen shows a toast and starts a view
		// intent to a download page instead of sharing.
		assertEquals("您还没安装QQ客户端，请自行下载", ShadowToast.getTextOfLatestToast());
		Intent download = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://im.qq.com", download.getDataString());

		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Registering the package makes the other target count as installed, so its share goes
		// through and is recorded.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
		invite.findViewById(R.id.layout_pengyouquan).performClick();
		StandIn.awaitToast("分享成功");

		// Only the successful share counted, so the total is now 1.00 with a single row.
		final LearnCarWardActivity again = openRewards("1.00");
		StandIn.await(() -> rows(again, R.id.lv_cardetail).getCount() == 1);
		View row = rows(again, R.id.lv_cardetail).getView(0, null, (ListView) again.findViewById(R.id.lv_cardetail));
		assertEquals("分享到微信朋友圈", row(row, R.id.tvContent));
	}
}
