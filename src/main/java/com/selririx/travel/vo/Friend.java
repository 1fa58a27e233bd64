/*
 * Carries one friend entry as plain getters and setters with no logic; every field is a String and
 * starts null.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 好友JavaBean
 */
public class Friend implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized copies readable when fields change.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String nickName;
	private String headImg;
	private String orientHeadImg;
	/**
	 * Stays null unless set explicitly; nothing here derives it from nickName.
	 */
	private String sortLetters;// 拼音首字母

	public Friend() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getOrientHeadImg() {
		return orientHeadImg;
	}

	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
