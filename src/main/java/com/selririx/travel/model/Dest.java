/*
 * Holds one destination trip record as plain fields with getters and setters, and has no logic.
 * Nearly every value is a string, counts and prices included, so callers must parse maxNewMem,
 * memJoined, priceOnePerson and orderedCount themselves. isDelete is the only Boolean. The scene
 * and guide data sit in nested SceneInfo and GuideUserInfo objects. Because the class is
 * Serializable, serializing an instance with those objects set works only if their classes are
 * serializable as well.
 */
package com.selririx.travel.model;

import java.io.Serializable;

public class Dest implements Serializable {
	/**
	 * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**出发地**/
	private String departPlace;
	/**最多可报名的人数**/
	private String maxNewMem;
	/**已参加人数**/
	private String memJoined;
	/**是否删除：true：是  false：否**/
	private Boolean isDelete;
	/**车辆类型**/
	private String carType;
	/**导游的在线状态 0:下线  1:上线**/
	private String isOnline;
	/**返回时间**/
	private String backTime;
	/**标题**/
	private String title;
	/**封面默认路径**/
	private String defaultImgUrl;
	/**退款规则**/
	private String refundType;
	/**不含的服务**/
	private String feeNotIncluding;
	/**温馨提示**/
	private String tipsInfo;
	/**修改时间**/
	private String modifyTime;
	/**是否收藏**/
	private String isFav;
	/**出发时间**/
	private String departTime;
	/**集合时间**/
	private String dateLine;
	/**出发城市**/
	private String departCity;
	/**签名的key**/
	private String SusKeyOK;
	/**皮导费用明细**/
	private String guideFeeDes;
	/**车型**/
	private String carModel;
	/**去哪里生成一个字符串**/
	private String dest;
	/**参加一个人的价格**/
	private String priceOnePerson;
	/**自驾游的方式**/
	private String driveType;
	/**预约的数量**/
	private String orderedCount;
	/**包含的服务**/
	private String feeIncluding;
	/**离去的距离**/
	private String destDistance;
	
	/**
	 * A plain string id; nothing here ties it to the dest text.
	 */
	private String destId;
	/**场景信息**/
	private SceneInfo sceneInfo;
	/**场景中的皮导信息**/
	private GuideUserInfo guideUserInfo;
	public String getDepartPlace() {
		return departPlace;
	}
	public void setDepartPlace(String departPlace) {
		this.departPlace = departPlace;
	}
	/**
	 * Both counts are strings, so comparing the joined count against the maximum needs parsing
	 * first. As strings, "10".compareTo("9") is negative, so text order puts "10" before "9".
	 */
	public String getMaxNewMem() {
		return maxNewMem;
	}
	public void setMaxNewMem(String maxNewMem) {
		this.maxNewMem = maxNewMem;
	}
	public String getMemJoined() {
		return memJoined;
	}
	public void setMemJoined(String memJoined) {
		this.memJoined = memJoined;
	}
	/**
	 * A boxed Boolean that is null until set. Using it directly in a condition unboxes it and
	 * throws NullPointerException when it is null.
	 */
	public Boolean getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	/**
	 * Kept and compared as text; nothing here rejects values outside those the field comment
	 * lists.
	 */
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
	public String getBackTime() {
		return backTime;
	}
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDefaultImgUrl() {
		return defaultImgUrl;
	}
	public void setDefaultImgUrl(String defaultImgUrl) {
		this.defaultImgUrl = defaultImgUrl;
	}
	public String getFeeNotIncluding() {
		return feeNotIncluding;
	}
	public void setFeeNotIncluding(String feeNotIncluding) {
		this.feeNotIncluding = feeNotIncluding;
	}
	public String getTipsInfo() {
		return tipsInfo;
	}
	public void setTipsInfo(String tipsInfo) {
		this.tipsInfo = tipsInfo;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getIsFav() {
		return isFav;
	}
	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}
	public String getDepartTime() {
		return departTime;
	}
	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}
	public String getDateLine() {
		return dateLine;
	}
	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
	public String getDepartCity() {
		return departCity;
	}
	public void setDepartCity(String departCity) {
		this.departCity = departCity;
	}
	public String getSusKeyOK() {
		return SusKeyOK;
	}
	/**
	 * The field name starts with a capital S, so it is assigned without this, since the
	 * parameter's name differs only in case.
	 */
	public void setSusKeyOK(String susKeyOK) {
		SusKeyOK = susKeyOK;
	}
	public String getGuideFeeDes() {
		return guideFeeDes;
	}
	public void setGuideFeeDes(String guideFeeDes) {
		this.guideFeeDes = guideFeeDes;
	}
	public String getRefundType() {
		return refundType;
	}
	public void setRefundType(String refundType) {
		this.refundType = refundType;
	}
	public String getCarModel() {
		return carModel;
	}
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}
	public String getDest() {
		return dest;
	}
	public void setDest(String dest) {
		this.dest = dest;
	}
	/**
	 * The price is a string that is null until set, so any arithmetic on it needs parsing first.
	 */
	public String getPriceOnePerson() {
		return priceOnePerson;
	}
	public void setPriceOnePerson(String priceOnePerson) {
		this.priceOnePerson = priceOnePerson;
	}
	public String getDriveType() {
		return driveType;
	}
	public void setDriveType(String driveType) {
		this.driveType = driveType;
	}
	public String getOrderedCount() {
		return orderedCount;
	}
	public void setOrderedCount(String orderedCount) {
		this.orderedCount = orderedCount;
	}
	public String getFeeIncluding() {
		return feeIncluding;
	}
	public void setFeeIncluding(String feeIncluding) {
		this.feeIncluding = feeIncluding;
	}
	public String getDestDistance() {
		return destDistance;
	}
	public void setDestDistance(String destDistance) {
		this.destDistance = destDistance;
	}
	public String getDestId() {
		return destId;
	}
	public void setDestId(String destId) {
		this.destId = destId;
	}
	/**
	 * Returns the stored reference, which is null until setSceneInfo is called; changes made
	 * through it affect this Dest.
	 */
	public SceneInfo getSceneInfo() {
		return sceneInfo;
	}
	public void setSceneInfo(SceneInfo sceneInfo) {
		this.sceneInfo = sceneInfo;
	}
	/**
	 * Returns the stored guide reference in the same way, and it is null until setGuideUserInfo is
	 * called.
	 */
	public GuideUserInfo getGuideUserInfo() {
		return guideUserInfo;
	}
	public void setGuideUserInfo(GuideUserInfo guideUserInfo) {
		this.guideUserInfo = guideUserInfo;
	}
	
	
	
}
