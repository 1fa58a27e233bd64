package com.selririx.travel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 目的地JavaBean
 */
public class DestModel implements Serializable {
	/**
	 * Kept at 1 so serialized DestModel objects stay readable; changing it makes older serialized
	 * copies fail with InvalidClassException on read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All numeric fields here are boxed Integer and start as null, not 0; unboxing an unset one
	 * into int throws NullPointerException.
	 */
	private Integer destId;// 目的地Id
	private String title;// 标题
	private String tipsInfo;// 目的地概述，Tips
	private String modifyTime;// 修改时间
	/**
	 * maxNewMem and memJoined are independent values; neither setter compares them with
	 * orderedCount or with each other.
	 */
	private Integer maxNewMem;// 最大新成员数量
	private String dest;// 目的地名称
	private Integer refundType;// 退款类型
	/**
	 * isOnline is an Integer rather than a boolean, so null, 0 and any other value are distinct
	 * states to handle.
	 */
	private Integer isOnline;// 是否上线
	/**
	 * Java serialization of this object works only if every non-null nested value, including
	 * Comment, the *Info objects and OrderedUser, is itself Serializable; otherwise
	 * NotSerializableException is thrown.
	 */
	private ArrayList<com.selririx.travel.vo.Comment> commentList;// 评论集合
	/**
	 * commentCount is set independently of commentList, so it need not equal commentList.size().
	 */
	private Integer commentCount;// 评论总数量
	/**
	 * orderedCount is likewise independent of orderedUserList.size().
	 */
	private Integer orderedCount;// 参团总数量
	private Integer memJoined;// 可参加人数
	private String feeNotIncluding;// 费用说明
	private String feeIncluding;// 费用说明
	private String departCity;// 出发城市
	private String departPlace;// 集合地点
	/**
	 * departTime and backTime are free text, so nothing here checks that the return comes after
	 * departure.
	 */
	private String departTime;// 出发时间
	private String backTime;// 返回时间
	private String destDistance;// 距离
	/**
	 * Distance and price are strings; parse them before any arithmetic, since "120" + "30"
	 * concatenates to "12030".
	 */
	private String priceOnePerson;// 每人价格
	/**
	 * defaultImgId and defaultImgUrl are set independently; changing the id does not update the
	 * URL.
	 */
	private String defaultImgId;// 目的地默认图片Id
	private String defaultImgUrl;// 目的地默认图片的Url
	private String pubUserId;// 发布目的地的用户Id
	/**
	 * carModel (text) and carType (Integer) are separate fields; setting one leaves the other
	 * unchanged.
	 */
	private String carModel;// 车型，如A1,A2
	private String guideFeeDes;// 导游费用描述
	private Integer driveType;// 驾驶类型
	private Integer carType;// 车型
	private GuideUserInfo guideUserInfo;// 导游信息
	private FoodInfo foodInfo;// 餐饮Vo
	private ActivityInfo activityInfo;// 活动Vo
	private SceneInfo sceneInfo;// 景点Vo
	private ShoppingInfo shoppingInfo;// 购物Vo
	private StayInfo stayInfo;// 住宿Vo
	private ArrayList<OrderedUser> orderedUserList;// 参加活动的用户List

	/**
	 * @return the orderedUserList
	 */
	public ArrayList<OrderedUser> getOrderedUserList() {
		// Returns the stored list itself, not a copy; adding or removing entries changes this
		// object's list, and it is null until set.
		return orderedUserList;
	}

	/**
	 * @param orderedUserList
	 *            the orderedUserList to set
	 */
	public void setOrderedUserList(ArrayList<OrderedUser> orderedUserList) {
		// Keeps the caller's list by reference; later changes to that list show through this
		// object.
		this.orderedUserList = orderedUserList;
	}

	/**
	 * @return the commentList
	 */
	public ArrayList<com.selririx.travel.vo.Comment> getCommentList() {
		// Same as the other list getter: shared reference, null if never set.
		return commentList;
	}

	/**
	 * @param commentList
	 *            the commentList to set
	 */
	public void setCommentList(ArrayList<com.selririx.travel.vo.Comment> commentList) {
		this.commentList = commentList;
	}

	/**
	 * @return the memJoined
	 */
	public Integer getMemJoined() {
		return memJoined;
	}

	/**
	 * @param memJoined
	 *            the memJoined to set
	 */
	public void setMemJoined(Integer memJoined) {
		this.memJoined = memJoined;
	}

	/**
	 * @return the departTime
	 */
	public String getDepartTime() {
		return departTime;
	}

	/**
	 * @param departTime
	 *            the departTime to set
	 */
	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	/**
	 * @return the backTime
	 */
	public String getBackTime() {
		return backTime;
	}

	/**
	 * @param backTime
	 *            the backTime to set
	 */
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	/**
	 * @return the priceOnePerson
	 */
	public String getPriceOnePerson() {
		return priceOnePerson;
	}

	/**
	 * @param priceOnePerson
	 *            the priceOnePerson to set
	 */
	public void setPriceOnePerson(String priceOnePerson) {
		// Stored verbatim; no currency or number format is enforced.
		this.priceOnePerson = priceOnePerson;
	}

	/**
	 * @return the departPlace
	 */
	public String getDepartPlace() {
		return departPlace;
	}

	/**
	 * @param departPlace
	 *            the departPlace to set
	 */
	public void setDepartPlace(String departPlace) {
		this.departPlace = departPlace;
	}

	/**
	 * @return the guideUserInfo
	 */
	public GuideUserInfo getGuideUserInfo() {
		return guideUserInfo;
	}

	/**
	 * @param guideUserInfo
	 *            the guideUserInfo to set
	 */
	public void setGuideUserInfo(GuideUserInfo guideUserInfo) {
		// Replaces the guide object by reference; null clears it.
		this.guideUserInfo = guideUserInfo;
	}

	/**
	 * @return the sceneInfo
	 */
	public SceneInfo getSceneInfo() {
		return sceneInfo;
	}

	/**
	 * @param sceneInfo
	 *            the sceneInfo to set
	 */
	public void setSceneInfo(SceneInfo sceneInfo) {
		this.sceneInfo = sceneInfo;
	}

	/**
	 * @return the shoppingInfo
	 */
	public ShoppingInfo getShoppingInfo() {
		return shoppingInfo;
	}

	/**
	 * @param shoppingInfo
	 *            the shoppingInfo to set
	 */
	public void setShoppingInfo(ShoppingInfo shoppingInfo) {
		this.shoppingInfo = shoppingInfo;
	}

	/**
	 * @return the activityInfo
	 */
	public ActivityInfo getActivityInfo() {
		return activityInfo;
	}

	/**
	 * @param activityInfo
	 *            the activityInfo to set
	 */
	public void setActivityInfo(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}

	/**
	 * @return the stayInfo
	 */
	public StayInfo getStayInfo() {
		return stayInfo;
	}

	/**
	 * @param stayInfo
	 *            the stayInfo to set
	 */
	public void setStayInfo(StayInfo stayInfo) {
		this.stayInfo = stayInfo;
	}

	/**
	 * @return the foodInfo
	 */
	public FoodInfo getFoodInfo() {
		return foodInfo;
	}

	/**
	 * @param foodInfo
	 *            the foodInfo to set
	 */
	public void setFoodInfo(FoodInfo foodInfo) {
		this.foodInfo = foodInfo;
	}

	/**
	 * @return the guideFeeDes
	 */
	public String getGuideFeeDes() {
		return guideFeeDes;
	}

	/**
	 * @param guideFeeDes
	 *            the guideFeeDes to set
	 */
	public void setGuideFeeDes(String guideFeeDes) {
		this.guideFeeDes = guideFeeDes;
	}

	/**
	 * @return the refundType
	 */
	public Integer getRefundType() {
		return refundType;
	}

	/**
	 * @param refundType
	 *            the refundType to set
	 */
	public void setRefundType(Integer refundType) {
		this.refundType = refundType;
	}

	/**
	 * @return the isOnline
	 */
	public Integer getIsOnline() {
		return isOnline;
	}

	/**
	 * @param isOnline
	 *            the isOnline to set
	 */
	public void setIsOnline(Integer isOnline) {
		this.isOnline = isOnline;
	}

	/**
	 * @return the carType
	 */
	public Integer getCarType() {
		return carType;
	}

	/**
	 * @param carType
	 *            the carType to set
	 */
	public void setCarType(Integer carType) {
		this.carType = carType;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the dest
	 */
	public String getDest() {
		return dest;
	}

	/**
	 * @param dest
	 *            the dest to set
	 */
	public void setDest(String dest) {
		this.dest = dest;
	}

	/**
	 * @return the carModel
	 */
	public String getCarModel() {
		return carModel;
	}

	/**
	 * @param carModel
	 *            the carModel to set
	 */
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	/**
	 * @return the driveType
	 */
	public Integer getDriveType() {
		return driveType;
	}

	/**
	 * @param driveType
	 *            the driveType to set
	 */
	public void setDriveType(Integer driveType) {
		this.driveType = driveType;
	}

	/**
	 * @return the orderedCount
	 */
	public Integer getOrderedCount() {
		return orderedCount;
	}

	/**
	 * @param orderedCount
	 *            the orderedCount to set
	 */
	public void setOrderedCount(Integer orderedCount) {
		this.orderedCount = orderedCount;
	}

	/**
	 * @return the feeIncluding
	 */
	public String getFeeIncluding() {
		return feeIncluding;
	}

	/**
	 * @param feeIncluding
	 *            the feeIncluding to set
	 */
	public void setFeeIncluding(String feeIncluding) {
		this.feeIncluding = feeIncluding;
	}

	/**
	 * @return the feeNotIncluding
	 */
	public String getFeeNotIncluding() {
		return feeNotIncluding;
	}

	/**
	 * @param feeNotIncluding
	 *            the feeNotIncluding to set
	 */
	public void setFeeNotIncluding(String feeNotIncluding) {
		this.feeNotIncluding = feeNotIncluding;
	}

	/**
	 * @return the destDistance
	 */
	public String getDestDistance() {
		return destDistance;
	}

	/**
	 * @param destDistance
	 *            the destDistance to set
	 */
	public void setDestDistance(String destDistance) {
		this.destDistance = destDistance;
	}

	/**
	 * @return the destId
	 */
	public Integer getDestId() {
		return destId;
	}

	/**
	 * @param destId
	 *            the destId to set
	 */
	public void setDestId(Integer destId) {
		// Setters accept null and do no validation; destId stays null until assigned.
		this.destId = destId;
	}

	/**
	 * @return the tipsInfo
	 */
	public String getTipsInfo() {
		return tipsInfo;
	}

	/**
	 * @param tipsInfo
	 *            the tipsInfo to set
	 */
	public void setTipsInfo(String tipsInfo) {
		this.tipsInfo = tipsInfo;
	}

	/**
	 * @return the modifyTime
	 */
	public String getModifyTime() {
		return modifyTime;
	}

	/**
	 * @param modifyTime
	 *            the modifyTime to set
	 */
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * @return the maxNewMem
	 */
	public Integer getMaxNewMem() {
		return maxNewMem;
	}

	/**
	 * @param maxNewMem
	 *            the maxNewMem to set
	 */
	public void setMaxNewMem(Integer maxNewMem) {
		this.maxNewMem = maxNewMem;
	}

	/**
	 * @return the defaultImgUrl
	 */
	public String getDefaultImgUrl() {
		return defaultImgUrl;
	}

	/**
	 * @param defaultImgUrl
	 *            the defaultImgUrl to set
	 */
	public void setDefaultImgUrl(String defaultImgUrl) {
		this.defaultImgUrl = defaultImgUrl;
	}

	/**
	 * @return the pubUserId
	 */
	public String getPubUserId() {
		return pubUserId;
	}

	/**
	 * @param pubUserId
	 *            the pubUserId to set
	 */
	public void setPubUserId(String pubUserId) {
		this.pubUserId = pubUserId;
	}

	/**
	 * @return the departCity
	 */
	public String getDepartCity() {
		return departCity;
	}

	/**
	 * @param departCity
	 *            the departCity to set
	 */
	public void setDepartCity(String departCity) {
		this.departCity = departCity;
	}

	/**
	 * @return the commentCount
	 */
	public Integer getCommentCount() {
		return commentCount;
	}

	/**
	 * @param commentCount
	 *            the commentCount to set
	 */
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @return the defaultImgId
	 */
	public String getDefaultImgId() {
		return defaultImgId;
	}

	/**
	 * @param defaultImgId
	 *            the defaultImgId to set
	 */
	public void setDefaultImgId(String defaultImgId) {
		this.defaultImgId = defaultImgId;
	}

}
