// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/ and the
// chat server): orders and quotes. A tourist books a 顺风车/自驾 route (its seats are taken at once: the route's
// bookers and memJoined) or asks the guide of a 专车 route for a quote, which the guide answers with a refund
// rule and a price (user/getPrivateAppointmentDetail, user/answerPrivateAppointment) before answerCancelTime
// (standin.quoteMinutes, 30, after the request), or it is cancelled (100). The tourist pays (400; a 专车 takes its
// seats then), the guide starts (500) and ends (600) the trip; the end credits the price to the guide's wallet.
// A paid trip not yet started is refunded by its refund rule (1 灵活, 2 适中, 3 严格: R.string.linghuo, shizhong,
// yange); the guide's share goes to the guide's wallet (order/getRefundDetail). Each order keeps its status
// timeline (order/getOrderStatus); the guide's lists: type 1 in progress, type 2 done (order/getMyGuideOrderList).
// Each change reaches the guide as an order notice: a chat message from the order-notice account (10000,
// "订单通知") titled with the tourist's name; a quote request carries isQuotePrice 1 and the orderId, a refund
// the guide's share as refundMoney.
// The tourist side (the tourists' own app, not part of this project), in the tourist's session:
// tourist/bookRoute (destId, travelUserCount), tourist/askQuote (destId, travelUserCount, departTime, backTime,
// departPlace), tourist/pay, tourist/cancel (before paying), tourist/refund (orderId each); the reply carries
// the orderId. order/getOrderDetail shows the tourist their order too (the quote: status 200 and its price).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Orders implements Api.Area {
	static final int QUOTE_MINUTES = Integer.getInteger("standin.quoteMinutes", 30);
	/** The order-notice account (the app's R.string.youfenqi_system_account). */
	static final String NOTICE_ACCOUNT = "10000";
	/** order/modify<kind>OrderbyGuide for service types 100, 200, 300. */
	private static final String[] KINDS = { "Privatecar", "Hitchhike", "SelfDrive" };
	/** Per refund rule: {days before departure, share refunded from then on, share refunded later}. */
	private static final double[][] RULES = { { 1, 1, 0.8 }, { 3, 1, 0.5 }, { 7, 0.5, 0 } };

	static final class Order {
		String orderId, outTradeNo, guideId, touristId, realName, phoneNum, departTime, backTime, departPlace;
		String price = "";
		Store.Route route;
		int serviceType, status, refundStatus, refundType, count;
		boolean seated;
		long dateLine, modifyTime, answerCancelTime; // epoch seconds (modifyTime: also the paging key, unique)
		double refundMoney, guideEarn;
		final List<Map<String, Object>> timeline = new ArrayList<Map<String, Object>>(); // {statusInfo, statusTime}
	}

	private final Store store;
	private final Api api;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private int nextOrderId = 1;
	private long lastStamp;

	Orders(Store store, Api api) {
		this.store = store;
		this.api = api;
	}

	@Override
	public synchronized Object dispatch(String path, Form f) {
		switch (path) {
		case "tourist/bookRoute": return book(api.session(f, true), f, false);
		case "tourist/askQuote": return book(api.session(f, true), f, true);
		case "tourist/pay": return pay(f);
		case "tourist/cancel": return cancel(f);
		case "tourist/refund": return refund(f);
		case "order/getMyGuideOrderList": return list(f);
		case "order/getOrderDetail": return Json.obj("orderInfo", info(order(f, false)));
		case "order/getOrderStatus": return status(f);
		case "order/getRefundDetail": return refundDetail(f);
		case "user/getPrivateAppointmentDetail": return appointment(f);
		case "user/answerPrivateAppointment": return answer(f);
		}
		for (int k = 0; k < KINDS.length; k++) {
			if (path.equals("order/modify" + KINDS[k] + "OrderbyGuide")) {
				return modify(f, 100 * (k + 1));
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- the tourist side

	/** A tourist books a 顺风车/自驾 route, or asks the guide of a 专车 route for a quote. */
	private Object book(Store.User tourist, Form f, boolean quote) {
		Store.Route r = store.routes.get(number(f, "destId"));
		if (r == null || r.isOnline == 0) {
			throw new Api.Msg("该目的地不存在或已下架");
		}
		if ((r.driveType == 100) != quote) {
			throw new Api.Msg(quote ? "只有专车需要询价" : "专车请先询价");
		}
		if (r.pubUserId.equals(tourist.userId)) {
			throw new Api.Msg("不能预订自己发布的目的地");
		}
		Order o = new Order();
		o.count = f.get("travelUserCount") == null ? 1 : number(f, "travelUserCount");
		if (o.count < 1 || r.maxNewMem != null && o.count > r.maxNewMem - (quote ? 0 : r.memJoined)) {
			throw new Api.Msg("剩余座位不足");
		}
		o.departTime = quote ? time(f, "departTime") : r.departTime;
		o.backTime = quote ? time(f, "backTime") : r.backTime;
		if (o.departTime == null || o.backTime == null || !quote && r.priceOnePerson == null) {
			throw new Api.Msg("该目的地没有出发时间或价格，不能预订");
		}
		o.route = r;
		o.serviceType = r.driveType;
		o.guideId = r.pubUserId;
		o.touristId = tourist.userId;
		o.realName = f.get("realName") != null ? f.get("realName") : tourist.realName;
		o.phoneNum = f.get("phoneNum") != null ? f.get("phoneNum") : tourist.phoneNum;
		o.departPlace = f.get("departPlace") != null ? f.get("departPlace") : r.departPlace;
		o.refundType = r.refundType == null ? 1 : r.refundType;
		o.dateLine = System.currentTimeMillis() / 1000;
		o.orderId = String.valueOf(nextOrderId++);
		o.outTradeNo = String.format("%tY%<tm%<td%06d", new java.util.Date(), Integer.parseInt(o.orderId));
		orders.put(o.orderId, o);
		if (quote) {
			o.answerCancelTime = o.dateLine + QUOTE_MINUTES * 60L;
			status(o, 0, "游客提交了专车预约，等待导游报价");
			notice(o, "预约了您的专车「" + r.title + "」，请尽快报价", 1, null);
		} else {
			o.price = Store.money(Double.parseDouble(r.priceOnePerson) * o.count);
			seat(o, true);
			status(o, 0, "游客已预订，等待支付");
			notice(o, "预订了您的「" + r.title + "」" + o.count + "人，等待支付", 0, null);
		}
		return Json.obj("ack", "200", "orderId", o.orderId);
	}

	private Object pay(Form f) {
		Order o = touristOrder(f);
		if (o.status != (o.serviceType == 100 ? 200 : 0)) {
			throw new Api.Msg(o.status == 0 ? "导游还没有报价" : "该订单不能支付");
		}
		seat(o, true);
		status(o, 400, "游客已付款￥" + o.price + "，等待出游");
		notice(o, "已支付订单￥" + o.price, 0, null);
		return Json.obj("ack", "200", "orderId", o.orderId);
	}

	private Object cancel(Form f) {
		Order o = touristOrder(f);
		if (o.status != 0 && o.status != 200) {
			throw new Api.Msg("该订单不能取消");
		}
		seat(o, false);
		status(o, 50, "游客已取消订单");
		notice(o, "取消了订单", 0, null);
		return Json.obj("ack", "200", "orderId", o.orderId);
	}

	/** Refunds a paid trip not yet started by its refund rule; the rest is the guide's. */
	private Object refund(Form f) {
		Order o = touristOrder(f);
		if (o.status != 400 || o.refundStatus != 0) {
			throw new Api.Msg("该订单不能退款");
		}
		double[] rule = RULES[Math.max(1, Math.min(3, o.refundType)) - 1];
		double price = Double.parseDouble(o.price);
		boolean early = Long.parseLong(o.departTime) - System.currentTimeMillis() / 1000 >= rule[0] * 86400;
		o.refundMoney = Math.round(price * (early ? rule[1] : rule[2]) * 100) / 100.0;
		o.guideEarn = Math.round((price - o.refundMoney) * 100) / 100.0;
		o.refundStatus = 200;
		seat(o, false);
		Store.User tourist = store.users.get(o.touristId);
		if (o.guideEarn > 0) {
			store.credit(store.users.get(o.guideId), o.guideEarn, "退订收入", "游客退订", tourist.nickName);
		}
		status(o, o.status, "游客已退订，退还游客￥" + Store.money(o.refundMoney));
		notice(o, "退订了订单", 0, Store.money(o.guideEarn));
		return Json.obj("ack", "200", "orderId", o.orderId);
	}

	// ---------------------------------------------------------------- the guide's side

	private Object list(Form f) {
		Store.User me = api.session(f, true);
		String type = Api.need(f, "type");
		int size = f.get("pageSize") == null ? 10 : number(f, "pageSize");
		long before = f.get("recentTime") == null || f.get("recentTime").isEmpty() ? Long.MAX_VALUE
				: Long.parseLong(time(f, "recentTime"));
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders.values()) {
			expire(o);
			boolean done = o.refundStatus == 200 || o.status != 0 && o.status != 200 && o.status != 400 && o.status != 500;
			if (o.guideId.equals(me.userId) && type.equals(done ? "2" : "1") && o.modifyTime < before) {
				mine.add(o);
			}
		}
		mine.sort((a, b) -> Long.compare(b.modifyTime, a.modifyTime));
		List<Object> page = new ArrayList<Object>();
		for (Order o : mine.subList(0, Math.min(size, mine.size()))) {
			page.add(info(o));
		}
		return Json.obj("orderList", page, "sysTime", String.valueOf(System.currentTimeMillis() / 1000));
	}

	private Object status(Form f) {
		Order o = order(f, false);
		List<Object> newestFirst = new ArrayList<Object>();
		for (int i = o.timeline.size() - 1; i >= 0; i--) {
			newestFirst.add(o.timeline.get(i));
		}
		return Json.obj("newestStatus", o.timeline.get(o.timeline.size() - 1).get("statusInfo"), "statusList",
				newestFirst);
	}

	/** The guide starts (500, a paid order) or ends (600, a started one) the trip; the end pays the guide. */
	private Object modify(Form f, int serviceType) {
		Order o = order(f, true);
		String status = Api.need(f, "status");
		if (o.serviceType != serviceType) {
			throw new Api.Msg("订单类型不符");
		}
		if (status.equals("500") && o.status == 400 && o.refundStatus == 0) {
			status(o, 500, "导游已开始出游");
		} else if (status.equals("600") && o.status == 500) {
			status(o, 600, "出游结束，等待游客确认");
			store.credit(store.users.get(o.guideId), Double.parseDouble(o.price), "订单收入", "完成订单",
					store.users.get(o.touristId).nickName);
		} else {
			throw new Api.Msg("订单状态已变化，请刷新");
		}
		return Api.ack();
	}

	private Object refundDetail(Form f) {
		Order o = order(f, false);
		if (o.refundStatus != 200) {
			throw new Api.Msg("该订单没有退款");
		}
		return Json.obj("refundInfo", Json.obj("moneyGuideEarn", Store.money(o.guideEarn), "refundMoney",
				Store.money(o.refundMoney), "couponPay", "0.00", "price", o.price));
	}

	private Object appointment(Form f) {
		Order o = quote(f);
		Map<String, Object> m = dest(o);
		Store.User t = store.users.get(o.touristId);
		m.put("appointUserInfo", Json.obj("userId", t.userId, "nickName", t.nickName, "headImg", store.fileUrl(t.headImgId)));
		m.put("answerCancelTime", o.answerCancelTime);
		m.put("dateLine", String.valueOf(o.dateLine));
		return Json.obj("appointmentInfo", m, "sysTime", System.currentTimeMillis() / 1000);
	}

	private Object answer(Form f) {
		Order o = quote(f);
		String refundType = Api.need(f, "refundType");
		double price;
		try {
			price = Double.parseDouble(Api.need(f, "price").trim());
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (!(price >= 10)) {
			throw new Api.Msg("报价不能低于10元");
		}
		if (!refundType.matches("[123]")) {
			throw new Api.Msg("请选择退改规则");
		}
		o.price = Store.money(price);
		o.refundType = Integer.parseInt(refundType);
		status(o, 200, "导游已报价￥" + o.price + "，等待游客支付");
		return Api.ack();
	}

	/** The guide's 专车 order waiting for a quote, or why it no longer waits. */
	private Order quote(Form f) {
		Order o = order(f, true);
		if (o.serviceType != 100 || o.status == 200) {
			throw new Api.Msg("该订单不需要报价");
		}
		if (o.status != 0) {
			throw new Api.Msg(o.status == 100 ? "订单已超时取消" : "游客已取消预约");
		}
		return o;
	}

	// ---------------------------------------------------------------- helpers

	/** The order of the session's user: the guide's (or, unless guideOnly, the tourist's). */
	private Order order(Form f, boolean guideOnly) {
		Store.User me = api.session(f, true);
		Order o = orders.get(Api.need(f, "orderId"));
		if (o == null || !o.guideId.equals(me.userId) && (guideOnly || !o.touristId.equals(me.userId))) {
			throw new Api.Msg("订单不存在");
		}
		expire(o);
		return o;
	}

	private Order touristOrder(Form f) {
		Store.User me = api.session(f, true);
		Order o = orders.get(Api.need(f, "orderId"));
		if (o == null || !o.touristId.equals(me.userId)) {
			throw new Api.Msg("订单不存在");
		}
		expire(o);
		return o;
	}

	/** A quote request not answered by answerCancelTime is cancelled. */
	private void expire(Order o) {
		if (o.serviceType == 100 && o.status == 0 && System.currentTimeMillis() / 1000 > o.answerCancelTime) {
			status(o, 100, "导游超时未报价，订单已取消");
		}
	}

	private void status(Order o, int status, String info) {
		o.status = status;
		o.modifyTime = lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis() / 1000);
		o.timeline.add(Json.obj("statusInfo", info, "statusTime", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	/** Takes (or gives back) the order's seats on its route: the route's bookers and joined seats. */
	private void seat(Order o, boolean take) {
		if (o.seated != take) {
			o.seated = take;
			o.route.memJoined += take ? o.count : -o.count;
			if (take) {
				o.route.bookers.add(o.touristId);
			} else {
				o.route.bookers.remove(o.touristId);
			}
		}
	}

	/** The order notice to the guide, from the order-notice account over the chat server. */
	private void notice(Order o, String msg, int isQuotePrice, String refundMoney) {
		if (store.chat != null) {
			store.chat.message(NOTICE_ACCOUNT, "订单通知", o.guideId, Json.write(Json.obj("type", "text", "createTime",
					String.valueOf(System.currentTimeMillis() / 1000), "msg", msg + "(订单号：" + o.outTradeNo + ")",
					"nickName", store.users.get(o.touristId).nickName, "orderId", o.orderId, "isQuotePrice",
					isQuotePrice, "refundMoney", refundMoney)));
		}
	}

	/** The order as MyGuideOrderInfo reads it. */
	private Map<String, Object> info(Order o) {
		Store.User t = store.users.get(o.touristId);
		return Json.obj("orderId", o.orderId, "destId", String.valueOf(o.route.destId), "serviceType", o.serviceType,
				"status", o.status, "refundStatus", o.refundStatus, "refundType", o.refundType, "price", o.price,
				"travelUserCount", String.valueOf(o.count), "dateLine", String.valueOf(o.dateLine), "modifyTime",
				String.valueOf(o.modifyTime), "consumeRealName", o.realName, "consumePhoneNum", o.phoneNum,
				"out_trade_no", o.outTradeNo, "orderedUserInfo", Json.obj("userId", t.userId, "nickName", t.nickName,
						"headImg", store.fileUrl(t.headImgId)),
				"destInfo", dest(o));
	}

	/** The route as the order has it (the order's dates, meeting place and refund rule), as AppointmentInfo reads it. */
	private Map<String, Object> dest(Order o) {
		Store.Route r = o.route;
		return Json.obj("destId", String.valueOf(r.destId), "dest", r.dest, "title", r.title, "defaultImgUrl",
				store.fileUrl(r.defaultImgId), "departCity", r.departCity, "departPlace", o.departPlace, "departTime",
				o.departTime, "backTime", o.backTime, "feeIncluding", r.feeIncluding, "feeNotIncluding",
				r.feeNotIncluding, "guideFeeDes", r.guideFeeDes, "tipsInfo", r.tipsInfo, "refundType",
				String.valueOf(o.refundType), "travelUserCount", String.valueOf(o.count));
	}

	private static int number(Form f, String name) {
		try {
			return Integer.parseInt(Api.need(f, name));
		} catch (NumberFormatException e) {
			throw new Api.Msg("参数错误：" + name);
		}
	}

	/** A time field (epoch seconds). */
	private static String time(Form f, String name) {
		String v = Api.need(f, name);
		if (!v.matches("\\d{1,12}")) {
			throw new Api.Msg("参数错误：" + name);
		}
		return v;
	}
}
