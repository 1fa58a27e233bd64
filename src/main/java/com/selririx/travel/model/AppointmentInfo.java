/*
 * Holds the details of an appointment trip as plain fields with matching getters and setters, and
 * has no logic of its own. Most values, including the participant count and the departure and
 * return times, are kept as strings, so whoever fills or reads the object does any parsing and
 * formatting. appointUserInfo holds a User object. Many fields share their names with fields in
 * Dest, such as title, depart city and place, the times, the fee texts, the refund rule, the tips,
 * destId and guideFeeDes.
 */
package com.selririx.travel.model;

import com.selririx.travel.vo.User;

/**
 * 约定成行信息类
 */
public class AppointmentInfo {
	// 默认图片
	private String defaultImgUrl;
	// 行程标题
	private String title;
	// 行程参与客户
	private String travelUserCount;
	// 出发城市
	private String departCity;
	// 出发地点
	private String departPlace;
	// 出发时间
	private String departTime;
	// 返回时间
	private String backTime;
	// 包含费用
	private String feeIncluding;
	// 不含费用
	private String feeNotIncluding;
	// 退款规则
	private String refundType;
	// 温馨提示
	private String tipsInfo;
	// 目的地ID
	private String destId;
	// 皮导信息
	private User appointUserInfo;
	
	/**
	 * A boxed Long, so it stays null until set, and unboxing a null into a long throws
	 * NullPointerException.
	 */
	private Long answerCancelTime;
	
	/**
	 * Also a boxed Long that may be null, unlike the string time fields on this class.
	 */
	private Long systemTime;

	/**
	 * Stored as a string like the other time fields here, with no format enforced.
	 */
	private String dateLine;

	/**
	 * destDistance and distance are separate free strings, and nothing here keeps them in step.
	 */
	private String destDistance;
	
	private String distance;
	
	/**
	 * dest is kept apart from destId, so setting one does not change the other.
	 */
	private String dest;
	
	private String guideFeeDes;//皮导费用描述
	
	public String getGuideFeeDes() {
		return guideFeeDes;
	}

	public void setGuideFeeDes(String guideFeeDes) {
		this.guideFeeDes = guideFeeDes;
	}
	
	public Long getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(Long systemTime) {
		this.systemTime = systemTime;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
	

	public Long getAnswerCancelTime() {
		return answerCancelTime;
	}

	public void setAnswerCancelTime(Long answerCancelTime) {
		this.answerCancelTime = answerCancelTime;
	}

	/**
	 * Returns the stored reference, so changes made to the returned User are seen through this
	 * object.
	 */
	public User getAppointUserInfo() {
		return appointUserInfo;
	}

	public void setAppointUserInfo(User appointUserInfo) {
		this.appointUserInfo = appointUserInfo;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTravelUserCount() {
		return travelUserCount;
	}

	public void setTravelUserCount(String travelUserCount) {
		this.travelUserCount = travelUserCount;
	}

	public String getDepartCity() {
		return departCity;
	}

	public void setDepartCity(String departCity) {
		this.departCity = departCity;
	}

	public String getDepartPlace() {
		return departPlace;
	}

	public void setDepartPlace(String departPlace) {
		this.departPlace = departPlace;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	public String getBackTime() {
		return backTime;
	}

	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	public String getFeeIncluding() {
		return feeIncluding;
	}

	public void setFeeIncluding(String feeIncluding) {
		this.feeIncluding = feeIncluding;
	}

	public String getFeeNotIncluding() {
		return feeNotIncluding;
	}

	public void setFeeNotIncluding(String feeNotIncluding) {
		this.feeNotIncluding = feeNotIncluding;
	}

	public String getRefundType() {
		return refundType;
	}

	public void setRefundType(String refundType) {
		this.refundType = refundType;
	}

	public String getTipsInfo() {
		return tipsInfo;
	}

	public void setTipsInfo(String tipsInfo) {
		this.tipsInfo = tipsInfo;
	}

	public String getDefaultImgUrl() {
		return defaultImgUrl;
	}

	public void setDefaultImgUrl(String defaultImgUrl) {
		this.defaultImgUrl = defaultImgUrl;
	}
}
