/*
 * Carries the parameters for publishing a group trip: destination, title, fee notes, refund type,
 * departure details and nested scene, food, activity, stay and shopping info objects.
 * DestInfoParser builds one by handing the destInfo JSON object to fastjson, which matches JSON
 * keys to these setters by name, so renaming a property changes which key fills it. Whole-number
 * fields are Integer rather than int, so a key missing from the JSON leaves null instead of 0.
 * Every accessor is a plain get or set with no validation.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**   
 * <pre>项目名称：SelriRix-Android 
 * 类名称：ReleaseModel 
 * 类描述：  发布拼游的参数实体
 * </pre>
 */
public class ReleaseModel implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized copies fail
	 * to read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 导游费说明
	 * 
	 */
	private String guideFeeDes;

	/**
	 * 目的地名称
	 * 
	 */
	private String dest;

	/**
	 * 目的地天数
	 * 
	 */
	private String destDistance;

	/**
	 * 拼游标题
	 * 
	 */
	private String title;

	/**
	 * 景点信息
	 * 
	 */
	private SceneInfo sceneInfo;

	/**
	 * 美食信息
	 * 
	 */
	private FoodInfo foodInfo;

	/**
	 * 活动信息
	 * 
	 */
	private ActivityInfo activityInfo;

	/**
	 * 住宿信息
	 * 
	 */
	private StayInfo stayInfo;

	/**
	 * 购物提醒信息
	 * 
	 */
	private ShoppingInfo shoppingInfo;

	/**
	 * 新入团体开始最少人数
	 * 
	 */
	private Integer maxNewMem;

	/**
	 * 出发地
	 * 
	 */
	private String departCity;

	/**
	 * 费用包含
	 * 
	 */
	private String feeIncluding;

	/**
	 * 费用不包含
	 * 
	 */
	private String feeNotIncluding;

	/**
	 * 退款类型
	 * 
	 */
	private Integer refundType;

	/**
	 * 购物等温馨提醒信息
	 * 
	 */
	private String tipsInfo;

	/**
	 * 拼游默认图片（程序默认提供）
	 * 
	 */
	private Integer defaultImgId;
	
	

	

	/**
	 * 目的地id
	 * 
	 */
	private Integer destId;


	/**
	 * 导游个人信息对象
	 * 
	 */
	private GuideUserInfo guideUserInfo;
	
	/**
	 * 出发地
	 * 
	 */
	private String departPlace;

	/**
	 * Departure and return times are kept as raw strings; no format is checked or parsed here.
	 */
	private String departTime;
	
	private String backTime;
	
	/**
	 * Per-person price is held as text, so any arithmetic needs the caller to parse it, which
	 * fails on non-numeric input.
	 */
	private String priceOnePerson;
	
	
	
	/**
	 * Nested guide profile; fastjson fills it from a nested JSON object under the matching key.
	 */
	public GuideUserInfo getGuideUserInfo() {
		return guideUserInfo;
	}

	public void setGuideUserInfo(GuideUserInfo guideUserInfo) {
		this.guideUserInfo = guideUserInfo;
	}

	

	/**
	 * departPlace is separate from departCity; setting one does not touch the other, and each maps
	 * to its own JSON key.
	 */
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

	public String getPriceOnePerson() {
		return priceOnePerson;
	}

	public void setPriceOnePerson(String priceOnePerson) {
		this.priceOnePerson = priceOnePerson;
	}

	public String getGuideFeeDes() {
		return guideFeeDes;
	}

	public void setGuideFeeDes(String guideFeeDes) {
		this.guideFeeDes = guideFeeDes;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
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

	public SceneInfo getSceneInfo() {
		return sceneInfo;
	}

	public void setSceneInfo(SceneInfo sceneInfo) {
		this.sceneInfo = sceneInfo;
	}

	public FoodInfo getFoodInfo() {
		return foodInfo;
	}

	public void setFoodInfo(FoodInfo foodInfo) {
		this.foodInfo = foodInfo;
	}

	public ActivityInfo getActivityInfo() {
		return activityInfo;
	}

	public void setActivityInfo(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}

	public StayInfo getStayInfo() {
		return stayInfo;
	}

	public void setStayInfo(StayInfo stayInfo) {
		this.stayInfo = stayInfo;
	}

	public ShoppingInfo getShoppingInfo() {
		return shoppingInfo;
	}

	public void setShoppingInfo(ShoppingInfo shoppingInfo) {
		this.shoppingInfo = shoppingInfo;
	}

	/**
	 * Returns null when never set or absent from the parsed JSON, so unboxing it into an int
	 * throws NullPointerException.
	 */
	public Integer getMaxNewMem() {
		return maxNewMem;
	}

	public void setMaxNewMem(Integer maxNewMem) {
		this.maxNewMem = maxNewMem;
	}

	public String getDepartCity() {
		return departCity;
	}

	public void setDepartCity(String departCity) {
		this.departCity = departCity;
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

	/**
	 * Same null rule as the other Integer fields: unset means null, not 0.
	 */
	public Integer getRefundType() {
		return refundType;
	}

	public void setRefundType(Integer refundType) {
		this.refundType = refundType;
	}

	public String getTipsInfo() {
		return tipsInfo;
	}

	public void setTipsInfo(String tipsInfo) {
		this.tipsInfo = tipsInfo;
	}

	public Integer getDefaultImgId() {
		return defaultImgId;
	}

	public void setDefaultImgId(Integer defaultImgId) {
		this.defaultImgId = defaultImgId;
	}

	public Integer getDestId() {
		return destId;
	}

	public void setDestId(Integer destId) {
		this.destId = destId;
	}

	/**
	 * Covers the fields from guideFeeDes through defaultImgId; destId, guideUserInfo, departPlace,
	 * departTime, backTime and priceOnePerson are not printed, so log output does not show them.
	 */
	@Override
	public String toString() {
		return "ReleaseModel [guideFeeDes=" + guideFeeDes + ", dest=" + dest
				+ ", destDistance=" + destDistance + ", title=" + title
				+ ", sceneInfo=" + sceneInfo + ", foodInfo=" + foodInfo
				+ ", activityInfo=" + activityInfo + ", stayInfo=" + stayInfo
				+ ", shoppingInfo=" + shoppingInfo + ", maxNewMem=" + maxNewMem
				+ ", departCity=" + departCity + ", feeIncluding="
				+ feeIncluding + ", feeNotIncluding=" + feeNotIncluding
				+ ", refundType=" + refundType + ", tipsInfo=" + tipsInfo
				+ ", defaultImgId=" + defaultImgId + "]";
	}
	

}
