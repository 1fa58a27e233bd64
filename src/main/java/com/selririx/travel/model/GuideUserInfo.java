/*
 * Serializable bean describing one guide: id, nickname, head image, sex, rating, distance,
 * experience and vehicle details, with plain getters and setters. Only sex is numeric. Rating and
 * distance are strings, so the -1 unknown-distance marker arrives as text and must be compared as
 * text.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 导游信息JavaBean
 */
public class GuideUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	/**
	 * setSex does no checking, so any value other than 0 or 1 is stored unchanged.
	 */
	private int sex;// 0 女 1 男
	private String star;// 评分
	private String distance;// 距离, -1 未知
	private String exps;// 经验
	private String carTypeUrl;// 车型图片
	private String carModel;// 车型

	public GuideUserInfo() {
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

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getExps() {
		return exps;
	}

	public void setExps(String exps) {
		this.exps = exps;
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
}
