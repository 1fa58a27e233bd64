/*
 * Carries the profile shown for a user as plain getters and setters with no logic: personal
 * fields, verification flags, two lists of Pic, a balance and a LockInfo. Lists and objects are
 * stored by reference and start null, so callers must check for null before use.
 */
package com.selririx.travel.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 我的信息JavaBean
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String headImg;
	private String nickName;
	/**
	 * Being an int, sex defaults to 0 when never set, which the code list reads as female rather
	 * than unknown (-1).
	 */
	private int sex;// 1 男 0 女 -1 未知
	/**
	 * age, star and the comment count are Strings, so numeric use needs parsing and may meet
	 * non-numeric text.
	 */
	private String age;
	private String career;// 职业
	private String exps;// 经验
	private String star;// 评分
	private String carTypeUrl;// 车型图片
	private String carModel;// 车型
	private String introduce;// 简介
	private String orderCommentCount;// 评论数
	/**
	 * The three flags count as passed only when 1; the default 0 reads as not passed.
	 */
	private int idQualified;// 身份认证 1 通过
	private int carQualified;// 车辆认证 1 通过
	private int phoneNumQualified;// 手机认证 1 通过
	private List<Pic> picList;
	private List<Pic> showImgList;
	/**
	 * A boxed Double, so it is null when absent, and unboxing a null to double throws
	 * NullPointerException.
	 */
	private Double remainIncome;// 余额
	private LockInfo lockInfo;// 冻结信息

	public UserInfo() {
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getExps() {
		return exps;
	}

	public void setExps(String exps) {
		this.exps = exps;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getCarTypeUrl() {
		return carTypeUrl;
	}

	public void setCarTypeUrl(String carTypeUrl) {
		this.carTypeUrl = carTypeUrl;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getOrderCommentCount() {
		return orderCommentCount;
	}

	public void setOrderCommentCount(String orderCommentCount) {
		this.orderCommentCount = orderCommentCount;
	}

	public int getIdQualified() {
		return idQualified;
	}

	public void setIdQualified(int idQualified) {
		this.idQualified = idQualified;
	}

	public int getCarQualified() {
		return carQualified;
	}

	public void setCarQualified(int carQualified) {
		this.carQualified = carQualified;
	}

	public int getPhoneNumQualified() {
		return phoneNumQualified;
	}

	public void setPhoneNumQualified(int phoneNumQualified) {
		this.phoneNumQualified = phoneNumQualified;
	}

	public List<Pic> getPicList() {
		return picList;
	}

	/**
	 * The given list is stored as is, not copied, so later changes to the caller's list show
	 * through.
	 */
	public void setPicList(List<Pic> picList) {
		this.picList = picList;
	}

	public List<Pic> getShowImgList() {
		return showImgList;
	}

	public void setShowImgList(List<Pic> showImgList) {
		this.showImgList = showImgList;
	}

	public Double getRemainIncome() {
		return remainIncome;
	}

	public void setRemainIncome(Double remainIncome) {
		this.remainIncome = remainIncome;
	}

	public LockInfo getLockInfo() {
		return lockInfo;
	}

	public void setLockInfo(LockInfo lockInfo) {
		this.lockInfo = lockInfo;
	}
}
