/*
 * Tests the wallet reached from the Me tab: balance and totals, cursor paging of transactions, a
 * frozen wallet, weekday-only withdrawals, the withdrawal form and its checks, and the record
 * history. In these tests money comes in through shares, each adding 1.00, so n shares give a
 * balance of n.00. signIn must run first, because it sets the phone, main and userId fields that
 * clock and openWallet use and puts the wallet clock on TUESDAY. Admin endpoints posted through
 * StandIn move the clock and lock or unlock the wallet between steps.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J21 wallet, J22 withdrawals: from the Me tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * Unix seconds sent to admin/walletClock; the first falls on a day that allows withdrawing,
	 * the second on a weekend that refuses it.
	 */
	static final String TUESDAY = "1717502400", SATURDAY = "1717243200"; // 2024-06-04 and 06-01, noon UTC

	/**
	 * Set by signIn and shared by the helpers and tests below.
	 */
	MainActivity main;
	String phone, userId;

	/** A new user signed in, with the wallet's clock on a Tuesday (withdrawals are allowed on weekdays). */
	void signIn() {
		phone = StandIn.register("钱师傅");
		main = StandIn.login(phone);
		userId = Engine.getInstance().getUserId(main);
		clock(TUESDAY);
	}

	void clock(String time) {
		// The clock is set per user, so it can only be called once userId is known.
		StandIn.post("admin/walletClock", "userId", userId, "time", time);
	}

	/** The user shares n times (each share pays 1.00 into the wallet). */
	void shares(int n) {
		for (int i = 0; i < n; i++) {
			// Each call is one share reward of type 0 for the signed-in user.
			Device.post("user/shareReceive", "type", "0");
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void awaitText(final Activity a, final int id, final String text) {
		StandIn.await(() -> text.equals(text(a, id)));
	}

	/** Opens the Me tab (its balance loaded) and taps the wallet row. */
	CashActivity openWallet(String balance) {
		// Child 3 of the tab widget is the Me tab.
		main.mTabWidget.getChildAt(3).performClick();
		// The Me tab writes the balance with the full-width ￥ while the wallet screen uses ¥, so
		// each screen is matched with its own sign.
		awaitText(main, R.id.tvRate, "￥" + balance);
		main.findViewById(R.id.rl_wallet).performClick();
		CashActivity cash = StandIn.next(main, CashActivity.class);
		loaded();
		assertEquals("¥" + balance, text(cash, R.id.tvRate));
		return cash;
	}

	/** Waits for the screen's progress dialog (its request) to close. */
	static void loaded() {
		// The latest dialog is captured before waiting, so the wait watches this screen's progress
		// dialog and not one opened later.
		final Dialog loading = ShadowDialog.getLatestDialog();
		StandIn.await(() -> !loading.isShowing());
	}

	static ListAdapter rows(Activity a, int listId) {
		// Device.rows gives the list's row adapter without the footer that the raw adapter counts,
		// so counts match the transactions alone.
		return Device.rows((ListView) a.findViewById(listId));
	}

	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void walletPagesThroughTheTransactionsWithTheCursor() {
		signIn();
		shares(60);
		final CashActivity cash = openWallet("60.00");
		assertEquals("¥60.00", text(cash, R.id.tvIncome));
		assertEquals("¥0.00", text(cash, R.id.tvWithdrawals));
		// A page holds 25 rows, so 60 transactions arrive as 25, then 50, then 60.
		assertEquals(25, rows(cash, R.id.cashList).getCount());

		final ListView list = (ListView) cash.findViewById(R.id.cashList);
		for (final int count : new int[] { 50, 60 }) {
			ListAdapter all = list.getAdapter();
			// Each footer tap asks for the page after the one last loaded, and one second of
			// idling runs the delayed load.
			all.getView(all.getCount() - 1, null, list).performClick(); // the footer: load more
			idleFor(1);
			StandIn.await(() -> rows(cash, R.id.cashList).getCount() == count);
		}
		// Extra idle time with no further taps shows that the count stays at 60 and nothing more
		// arrives.
		idleFor(2);
		assertEquals(60, rows(cash, R.id.cashList).getCount());
		// Row 59, the last one loaded, is a share reward shown as an income of 1.00.
		View row = rows(cash, R.id.cashList).getView(59, null, list);
		assertEquals("分享红包", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("+ ¥ 1.00", ((TextView) row.findViewById(R.id.tvMoney)).getText().toString());

		// A refresh starts again from the first page, so the list drops back to 25 rows.
		cash.onRefresh();
		idleFor(1);
		StandIn.await(() -> rows(cash, R.id.cashList).getCount() == 25);
	}

	@Test
	public void aFrozenWalletShowsItsReasonAndWeekendsRefuseWithdrawing() {
		signIn();
		main.mTabWidget.getChildAt(3).performClick();
		awaitText(main, R.id.tvRate, "￥0.00");
		// The wallet is locked after the Me tab has loaded, with a comment that the freeze dialog
		// shows as the reason and tips that the detail screen shows.
		StandIn.post("admin/lockWallet", "userId", userId, "comment", "涉嫌刷单", "tips", "请联系客服解冻");
		main.findViewById(R.id.rl_wallet).performClick();
		CashActivity cash = StandIn.next(main, CashActivity.class);
		loaded();

		cash.findViewById(R.id.ll_withdraw_cash).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的钱包已被冻结", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("冻结钱包的原因：涉嫌刷单", ((TextView) dialog.findViewById(R.id.tvComment)).getText().toString());
		// Confirming the freeze dialog opens the lock's detail screen.
		dialog.findViewById(R.id.sure).performClick();
		LockInfoDetailActivity detail = StandIn.next(cash, LockInfoDetailActivity.class);
		// Here the reason is the hint of tvReason, not its text.
		assertEquals("冻结钱包的原因：涉嫌刷单", ((TextView) detail.findViewById(R.id.tvReason)).getHint().toString());
		assertEquals("请联系客服解冻", text(detail, R.id.tvLockedTips));

		// The wallet is unlocked and the clock moved to the weekend, so the only refusal left is
		// the weekday rule.
		StandIn.post("admin/lockWallet", "userId", userId, "locked", "0");
		clock(SATURDAY);
		main.findViewById(R.id.rl_wallet).performClick();
		CashActivity weekend = StandIn.next(main, CashActivity.class);
		loaded();
		weekend.findViewById(R.id.ll_withdraw_cash).performClick();
		// On the weekend, confirming the withdraw dialog only shows a toast; no screen is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertEquals("只能在周二才能进行提现，谢谢", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(weekend).getNextStartedActivity());
	}

	@Test
	public void withdrawingLowersTheWalletAndTheMeTab() {
		signIn();
		// 26 shares are one more than a page, so loading more brings the 26th row.
		shares(26);
		final CashActivity cash = openWallet("26.00");
		ListView list = (ListView) cash.findViewById(R.id.cashList);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: load more
		idleFor(1);
		StandIn.await(() -> rows(cash, R.id.cashList).getCount() == 26);
		cash.findViewById(R.id.ll_withdraw_cash).performClick();
		final WithdrawCashActivity withdraw = StandIn.next(cash, WithdrawCashActivity.class);
		// The card details load after the form opens, so the last four digits are awaited before
		// the bank name and the hint, whose limit equals the 26.00 balance, are checked.
		awaitText(withdraw, R.id.tvLastNum, "尾号为：3445");
		assertEquals("工商银行", text(withdraw, R.id.tvBankName));
		EditText amount = (EditText) withdraw.findViewById(R.id.etMaxMoney);
		assertEquals("本次最多提现26.00", amount.getHint().toString());

		withdraw.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// A lone dot counts as no amount, the same as an empty field.
		amount.setText(".");
		withdraw.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// 30 exceeds the 26.00 balance, so the form refuses it and starts nothing.
		amount.setText("30");
		withdraw.findViewById(R.id.btn_submit).performClick();
		assertEquals("不能超过余额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(withdraw).getNextStartedActivity());

		amount.setText("2");
		withdraw.findViewById(R.id.btn_submit).performClick();
		// A one-element array lets the lambda keep the intent it found.
		final Intent[] started = new Intent[1];
		StandIn.await(() -> (started[0] = shadowOf(withdraw).getNextStartedActivity()) != null);
		// The commit screen is built from the intent the form started, which carries the bank, the
		// last digits and the amount.
		WithdrawCommitActivity commit = Robolectric.buildActivity(WithdrawCommitActivity.class, started[0]).setup().get();
		assertEquals("工商银行 3445", text(commit, R.id.tvBank));
		assertEquals("¥2", text(commit, R.id.tvMoney));

		// Committing 2 out of 26.00 leaves 24.00 on both the wallet and the Me tab, counts 2.00 as
		// withdrawn and closes the form.
		commit.findViewById(R.id.btn_submit).performClick();
		awaitText(cash, R.id.tvRate, "¥24.00"); // the first page again, after the second was loaded
		assertEquals(25, rows(cash, R.id.cashList).getCount());
		assertEquals("¥2.00", text(cash, R.id.tvWithdrawals));
		assertTrue(withdraw.isFinishing());
		awaitText(main, R.id.tvRate, "￥24.00");

		// The withdrawal row carries tips, a share row none: a row view reused for the share shows none.
		View row = rows(cash, R.id.cashList).getView(0, null, list);
		assertEquals("审核中", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
		assertEquals("预计3个工作日内到账", ((TextView) row.findViewById(R.id.tvType)).getText().toString());
		rows(cash, R.id.cashList).getView(1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.tvType)).getText().toString());
	}

	@Test
	public void withdrawalRecordsListTheRequestsAndOpenTheirDetail() {
		signIn();
		// Opened with an empty intent, because only the record button in its title bar is used
		// here.
		WithdrawCashActivity withdraw = Robolectric.buildActivity(WithdrawCashActivity.class, new Intent()).setup().get();
		withdraw.findViewById(R.id.tvTitleRight).performClick();
		final WithdrawRecordActivity none = StandIn.next(withdraw, WithdrawRecordActivity.class);
		StandIn.await(() -> none.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
		assertEquals("您还没有过提现", text(none, R.id.tv_no_data));

		shares(3);
		// Three shares cover the amount; the withdrawal of 2 to a card ending in 3445 is then
		// applied directly through the API.
		Device.post("money/applyWithDrawBank", "bankcard", "6222020200112233445",
				"money", "2", "bankName", "工商银行", "account", "钱师傅", "banksubbrance", "工商银行");
		withdraw.findViewById(R.id.tvTitleRight).performClick();
		final WithdrawRecordActivity records = StandIn.next(withdraw, WithdrawRecordActivity.class);
		StandIn.await(() -> rows(records, R.id.recordList).getCount() == 1);
		View row = rows(records, R.id.recordList).getView(0, null, (ListView) records.findViewById(R.id.recordList));
		// Each record row shows the bank followed by the card's last four digits in brackets.
		assertEquals("提现到工商银行(3445)", ((TextView) row.findViewById(R.id.tvMethod)).getText().toString());
		assertEquals("审核中", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
		row.performClick();
		TransDetailActivity detail = StandIn.next(records, TransDetailActivity.class);
		assertEquals("￥2.00", text(detail, R.id.tvTradeMoney));
		assertEquals("工商银行 (3445)", text(detail, R.id.tvTradeBank));
		assertEquals("审核中", text(detail, R.id.tvTradeStatus));

		// Signed in elsewhere: the history answers with a msg, shown as a toast.
		StandIn.post("common/userLogin", "phoneNum", phone, "password", MD5Util.getMD5(StandIn.PASSWORD));
		withdraw.findViewById(R.id.tvTitleRight).performClick();
		StandIn.next(withdraw, WithdrawRecordActivity.class);
		// The toast is read only after the progress dialog closes, once the answer has arrived.
		loaded();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
