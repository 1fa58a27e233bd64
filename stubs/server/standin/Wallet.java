// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/): the
// wallet (money/*: totals and transactions, the bank card given at registration, withdrawal requests
// and their history), share rewards and invites (user/getShareRewardSum, getShareRewardList,
// getInviteInfo, shareReceive), and two tools for a person or a test: admin/lockWallet (freeze a
// wallet with a reason and tips; locked=0 unfreezes it) and admin/walletClock (the time the wallet
// reports to one user, which decides the withdrawal weekdays; no time = the real clock).
// Settings: standin.shareReward (yuan a share pays, 1.00), standin.earnRate (invite reward %, 10).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Wallet implements Api.Area {
	static final double SHARE_REWARD = Double.parseDouble(System.getProperty("standin.shareReward", "1.00"));
	static final int EARN_RATE = Integer.getInteger("standin.earnRate", 10);
	static final String INVITE_NOTE = "1. 好友通过你分享的邀请链接注册成为向导。\r\n2. 好友每完成一笔订单，你可获得好友收入的" + EARN_RATE
			+ "%作为奖励，奖励计入你的钱包。\r\n3. 每次分享邀请链接可获得" + Store.money(SHARE_REWARD) + "元分享红包。";
	private static final String[] PLATFORMS = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间" };

	private final Store store;
	private final Api api;
	/** userId -> withdrawal requests {status, money, bankAccount, bankName, paidAccount, modifyTime}, oldest first. */
	private final Map<String, List<Map<String, Object>>> withdrawals = new HashMap<String, List<Map<String, Object>>>();
	/** userId -> share rewards {nickName, headImg, content, money, modifyTime}, oldest first. */
	private final Map<String, List<Map<String, Object>>> rewards = new HashMap<String, List<Map<String, Object>>>();
	/** userId -> seconds the wallet's clock runs ahead of the real one (admin/walletClock). */
	private final Map<String, Long> clocks = new HashMap<String, Long>();

	Wallet(Store store, Api api) {
		this.store = store;
		this.api = api;
	}

	@Override
	public Object dispatch(String path, Form f) {
		switch (path) {
		case "money/getMyWalletList": return walletList(f);
		case "money/getBankCardInfo": return bankCardInfo(f);
		case "money/applyWithDrawBank": return applyWithDraw(f);
		case "money/getUserApplyWithDrawHistory":
			return Json.obj("List", page(list(withdrawals, api.session(f, true)), f));
		case "user/getShareRewardSum": return rewardSum(f);
		case "user/getShareRewardList":
			return Json.obj("rewardList", page(list(rewards, api.session(f, true)), f));
		case "user/getInviteInfo":
			api.session(f, false);
			return Json.obj("ack", "200", "earnRate", EARN_RATE, "inviteNote", INVITE_NOTE);
		case "user/shareReceive": return shareReceive(f);
		case "admin/lockWallet": return lockWallet(f);
		case "admin/walletClock": return walletClock(f);
		default: return null;
		}
	}

	private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> m, Store.User u) {
		return m.computeIfAbsent(u.userId, k -> new ArrayList<Map<String, Object>>());
	}

	/** Newest first: those older than recentTime when it is given, else page pageIndex (from 1). */
	private static List<Object> page(List<Map<String, Object>> all, Form f) {
		int size, skip;
		long before;
		try {
			size = f.get("pageSize") == null ? 25 : Integer.parseInt(f.get("pageSize"));
			before = f.get("recentTime") == null ? Long.MAX_VALUE : Long.parseLong(f.get("recentTime"));
			skip = before < Long.MAX_VALUE || f.get("pageIndex") == null ? 0 : (Integer.parseInt(f.get("pageIndex")) - 1) * size;
		} catch (NumberFormatException e) {
			throw new Api.Msg("分页参数不正确");
		}
		List<Object> page = new ArrayList<Object>();
		for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
			if (Long.parseLong((String) all.get(i).get("modifyTime")) < before && skip-- <= 0) {
				page.add(all.get(i));
			}
		}
		return page;
	}

	private Object walletList(Form f) {
		Store.User u = api.session(f, true);
		double in = 0, out = 0, drawn = 0;
		int inCount = 0, outCount = 0;
		for (Map<String, Object> t : list(store.walletLists, u)) {
			double change = Double.parseDouble((String) t.get("moneyAfter")) - Double.parseDouble((String) t.get("moneyBefore"));
			if (change >= 0) {
				in += change;
				inCount++;
			} else {
				out -= change;
				outCount++;
			}
		}
		for (Map<String, Object> w : list(withdrawals, u)) {
			drawn += Double.parseDouble((String) w.get("money"));
		}
		Long ahead = clocks.get(u.userId);
		return Json.obj("totalIncome", Store.money(in), "remainIncome", Store.money(u.remainIncome), "totalOutcome",
				Store.money(out), "totalDrawMoney", Store.money(drawn), "totalDrawedHistory", Store.money(drawn),
				"lockInfo", Json.obj("lockedTips", u.lockedTips, "moneyLockedComment", u.moneyLockedComment,
						"isMoneyLocked", u.isMoneyLocked, "moneyLockedTime", u.moneyLockedTime),
				"resultList", page(list(store.walletLists, u), f), "outCount", String.valueOf(outCount), "inCount",
				String.valueOf(inCount), "sysTime", System.currentTimeMillis() / 1000 + (ahead == null ? 0 : ahead));
	}

	private Object bankCardInfo(Form f) {
		Store.User u = api.session(f, true);
		return u.bankCard == null ? Json.obj("remainIncome", Store.money(u.remainIncome))
				: Json.obj("accountInfo", Json.obj("bankCard", u.bankCard, "cardId", u.idNum, "bankName", u.bankName,
						"realName", u.account), "remainIncome", Store.money(u.remainIncome));
	}

	private Object applyWithDraw(Form f) {
		Store.User u = api.session(f, true);
		if (u.isMoneyLocked == 1) {
			throw new Api.Msg("您的钱包已被冻结，不能提现");
		}
		if (u.bankCard == null || !u.bankCard.equals(f.get("bankcard"))) {
			throw new Api.Msg("您还未绑定银行卡");
		}
		double money;
		try {
			money = Double.parseDouble(Api.need(f, "money"));
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (!(money >= 0.01)) {
			throw new Api.Msg("请输入正确的提现金额");
		}
		if (money > u.remainIncome) {
			throw new Api.Msg("余额不足");
		}
		Map<String, Object> t = store.credit(u, -money, "提现", "提现到" + u.bankName, null);
		t.put("withDrawStatus", "审核中");
		t.put("tips", "预计3个工作日内到账");
		list(withdrawals, u).add(Json.obj("status", "审核中", "money", Store.money(money), "bankAccount", u.bankCard,
				"bankName", u.bankName, "paidAccount", "钱包余额", "modifyTime", t.get("modifyTime")));
		return Api.ack();
	}

	private Object rewardSum(Form f) {
		double sum = 0;
		for (Map<String, Object> r : list(rewards, api.session(f, true))) {
			sum += Double.parseDouble((String) r.get("money"));
		}
		// Only shares earn here: registration takes no invite code and there are no learners, so the
		// registration and learning rewards stay 0.
		return Json.obj("ack", "200", "totalEarnMoney", Store.money(sum), "regMoney", Store.money(0), "regUserCount", 0,
				"studyEarnMoney", Store.money(0), "studyUserCount", 0);
	}

	private Object shareReceive(Form f) {
		Store.User u = api.session(f, true);
		String type = Api.need(f, "type");
		if (!type.matches("[0-3]")) {
			throw new Api.Msg("分享类型不正确");
		}
		Map<String, Object> t = store.credit(u, SHARE_REWARD, "奖励", "分享红包", null);
		list(rewards, u).add(Json.obj("nickName", u.nickName, "headImg", store.fileUrl(u.headImgId), "content",
				"分享到" + PLATFORMS[Integer.parseInt(type)], "money", Store.money(SHARE_REWARD), "modifyTime",
				t.get("modifyTime")));
		return Api.ack();
	}

	private Store.User user(Form f) {
		Store.User u = store.users.get(Api.need(f, "userId"));
		if (u == null) {
			throw new Api.Msg("用户不存在");
		}
		return u;
	}

	private Object lockWallet(Form f) {
		Store.User u = user(f);
		boolean lock = !"0".equals(f.get("locked"));
		u.isMoneyLocked = lock ? 1 : 0;
		u.moneyLockedComment = lock && f.get("comment") != null ? f.get("comment") : "";
		u.lockedTips = lock && f.get("tips") != null ? f.get("tips") : "";
		u.moneyLockedTime = lock ? String.valueOf(System.currentTimeMillis() / 1000) : "";
		return Api.ack();
	}

	private Object walletClock(Form f) {
		Store.User u = user(f);
		String time = f.get("time");
		if (time == null) {
			clocks.remove(u.userId);
		} else if (time.matches("\\d{1,12}")) {
			clocks.put(u.userId, Long.parseLong(time) - System.currentTimeMillis() / 1000);
		} else {
			throw new Api.Msg("时间格式不正确");
		}
		return Api.ack();
	}
}
