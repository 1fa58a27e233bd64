/*
 * Carries one user search hit as three String fields (id, nickname, head image) with plain getters
 * and setters; nothing is checked or derived, and unset fields stay null.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 搜索用户JavaBean
 */
public class SearchUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;

	public SearchUser() {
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
}
