/*
 * Describes one entry in a user's list: who posted it, type and time strings, an activity or
 * circle reference with its text, and an ArrayList of Pic images. The class is Serializable, and
 * imgList holds Pic objects in an ArrayList, both of which are serializable, so a whole entry can
 * be written out. No serialVersionUID is declared, so the runtime derives one from the class
 * structure, and adding or changing members changes it. Every accessor only stores or returns its
 * field.
 */
package com.selririx.travel.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类功能描述 : 我的录入图片一级对象
 */

public class UserImg implements Serializable {

	private String userId;// 用户ID
	private String userName;// 用户名称
	private String headImg;// 用户头像路径
	private String orientHeadImg;// 用户头像原图
	private String imgType; // 图片类型
	private String finishTime; // 到账时间
	/**
	 * raiseFinishTime is a separate field from finishTime even though both carry the same note,
	 * and setting one leaves the other untouched.
	 */
	private String raiseFinishTime; // 到账时间
	private String activityId; // 活动编号
	private String activityContent; // 记录的活动
	private String activityTitle;// 活动标题
	private String circleId;// 圈子编号
	private String circleContent;// 记录的朋友圈
	/**
	 * modifyTime and startTime have no note; like the other times here they are raw strings.
	 */
	private String modifyTime;
	/**
	 * Null until setImgList is called; the getter returns the stored list itself, so changes made
	 * through it alter this object.
	 */
	private ArrayList<Pic> imgList;
	private String startTime;

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public String getRaiseFinishTime() {
		return raiseFinishTime;
	}

	public void setRaiseFinishTime(String raiseFinishTime) {
		this.raiseFinishTime = raiseFinishTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrientHeadImg() {
		return orientHeadImg;
	}

	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getCircleContent() {
		return circleContent;
	}

	public void setCircleContent(String circleContent) {
		this.circleContent = circleContent;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public ArrayList<Pic> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}

}
