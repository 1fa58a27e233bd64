/*
 * Author profile embedded in a showcase post: its id, nickname, avatar and sex.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 晒场发布者信息JavaBean
 */
public class StudyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	/**
	 * sex is an int here but a String in UserOtherInfo, so comparing the two needs a conversion.
	 * As a primitive it defaults to 0, so an object whose sex was never set reads as female rather
	 * than unknown.
	 */
	private int sex;// 1 男 0 女 -1 未知

	public StudyInfo() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
