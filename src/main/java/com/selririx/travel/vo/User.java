/*
 * Carries the signed-in user's details as plain getters and setters with no logic or checks.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 用户登录信息JavaBean
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	/**
	 * inited and userType are ints, so an object built without them reads 0 rather than a missing
	 * value; the class gives 0 no meaning.
	 */
	private int inited;
	private String token;
	/**
	 * The expiry is a String, so nothing here compares it with the clock, and token and expiry can
	 * be set independently.
	 */
	private String tokenExpires;
	private int userType;

	public User() {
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

	public int getInited() {
		return inited;
	}

	public void setInited(int inited) {
		this.inited = inited;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenExpires() {
		return tokenExpires;
	}

	public void setTokenExpires(String tokenExpires) {
		this.tokenExpires = tokenExpires;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
