/*
 * Holds one order as a guide sees it: ids, distances, the ordering user, destination details, time
 * strings, int status codes and payment amounts. Every field is a plain value set and read through
 * paired accessors, and no method computes or checks anything. The amounts price, couponPay,
 * remainMoneyPay and thirdPay stay strings, so any sum of them must parse each first.
 * orderedUserInfo and destInfo are held as the references passed in, so changes made elsewhere to
 * those objects show through here.
 */
package com.selririx.travel.vo;

import com.selririx.travel.model.AppointmentInfo;

/**
 * 类功能描述:导游接单对象
 * 
 */
public class MyGuideOrderInfo {

	/**
	 * sysTime, dateLine, orderTime and modifyTime are all raw strings, so comparing or subtracting
	 * them needs parsing by the caller.
	 */
	private String sysTime;
	private String destId;
	private String orderId;
	/**
	 * distance and destDistance are two separate strings, and nothing here relates one to the
	 * other.
	 */
	private String distance;
	private String destDistance;
	/**
	 * The count is a string, not an int, so an empty or non-numeric value can arrive and must be
	 * handled when parsed.
	 */
	private String travelUserCount;
	private String dateLine;// 接单计时时间
	private User orderedUserInfo;
	private AppointmentInfo destInfo;
	private String orderTime;// 订单时间
	/**
	 * serviceType, status, refundType and refundStatus are ints with no constants defined here,
	 * and an unset one reads 0.
	 */
	private int serviceType;// 旅程或者线路类型
	private int status;// 等待接单，已被接单，又被接单，出发 结束
	private int refundType;// 取消订单的原因
	private String modifyTime;// 修改时间

	private int refundStatus;
	private String price;
	private String couponPay;
	private String remainMoneyPay;
	private String thirdPay;
	private String consumeIdNum;// 身份证
	private String consumePhoneNum;// 电话
	private String consumeRealName;// 名字
	/**
	 * Unlike status this is a string, so it must be compared as text with equals, for example
	 * finished.equals("2"), not with ==.
	 */
	private String finished;// 2已完成
	/**
	 * The underscore is kept in both accessor names, getOut_trade_no and setOut_trade_no.
	 */
	private String out_trade_no;
	
	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public User getOrderedUserInfo() {
		return orderedUserInfo;
	}

	public void setOrderedUserInfo(User orderedUserInfo) {
		this.orderedUserInfo = orderedUserInfo;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDestDistance() {
		return destDistance;
	}

	public void setDestDistance(String destDistance) {
		this.destDistance = destDistance;
	}

	public String getTravelUserCount() {
		return travelUserCount;
	}

	public void setTravelUserCount(String travelUserCount) {
		this.travelUserCount = travelUserCount;
	}

	public AppointmentInfo getDestInfo() {
		return destInfo;
	}

	public void setDestInfo(AppointmentInfo destInfo) {
		this.destInfo = destInfo;
	}

	public int getRefundType() {
		return refundType;
	}

	public void setRefundType(int refundType) {
		this.refundType = refundType;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(int refundStatus) {
		this.refundStatus = refundStatus;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCouponPay() {
		return couponPay;
	}

	public void setCouponPay(String couponPay) {
		this.couponPay = couponPay;
	}

	public String getRemainMoneyPay() {
		return remainMoneyPay;
	}

	public void setRemainMoneyPay(String remainMoneyPay) {
		this.remainMoneyPay = remainMoneyPay;
	}

	public String getThirdPay() {
		return thirdPay;
	}

	public void setThirdPay(String thirdPay) {
		this.thirdPay = thirdPay;
	}

	public String getConsumeIdNum() {
		return consumeIdNum;
	}

	public void setConsumeIdNum(String consumeIdNum) {
		this.consumeIdNum = consumeIdNum;
	}

	public String getConsumePhoneNum() {
		return consumePhoneNum;
	}

	public void setConsumePhoneNum(String consumePhoneNum) {
		this.consumePhoneNum = consumePhoneNum;
	}

	public String getConsumeRealName() {
		return consumeRealName;
	}

	public void setConsumeRealName(String consumeRealName) {
		this.consumeRealName = consumeRealName;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

}
