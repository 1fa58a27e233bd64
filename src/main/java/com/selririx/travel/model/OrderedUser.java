/*
 * Carries a single field, the avatar address of a user who joined an activity. No id or name is
 * kept.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 参加活动的用户JavaBean
 */
public class OrderedUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String headImg;// 头像

	public OrderedUser() {
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
