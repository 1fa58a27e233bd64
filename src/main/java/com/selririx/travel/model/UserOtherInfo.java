/*
 * Profile of another user: identity, background image, age, career, introduction, friend flag, sex
 * and a photo list. Unlike StudyInfo, sex and age are strings here. introduce holds URL-encoded
 * text, which must be decoded, for example with URLDecoder, before it is shown.
 */
package com.selririx.travel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 其他用户信息JavaBean
 */
public class UserOtherInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	private String backGroupImg;// 背景图
	private String age;
	private String career;// 职业
	/**
	 * If shown undecoded, spaces and non-ASCII characters appear as percent escapes. Encode the
	 * text again before sending it back.
	 */
	private String introduce;// 简介(URL编码)
	/**
	 * A primitive int, so it is 0 when never set, and an unfilled object reads as not a friend.
	 */
	private int isFriend;// 是否好友 0/1
	/**
	 * Since this is a String, compare it with "1", "0" or "-1" using equals, not ==.
	 */
	private String sex;// 1 男 0 女 -1 未知
	private List<Img> showImgList;// 照片

	public UserOtherInfo() {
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

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public List<Img> getShowImgList() {
		return showImgList;
	}

	public void setShowImgList(List<Img> showImgList) {
		this.showImgList = showImgList;
	}
}
