/*
 * Serializable bean pairing a description with a list of Img entries; both stay null until set,
 * and the list object is stored and returned as given.
 */
package com.selririx.travel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 餐饮信息JavaBean
 */
public class FoodInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String des;// 描述
	private List<Img> imgList;// 图片

	public FoodInfo() {
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public List<Img> getImgList() {
		return imgList;
	}

	public void setImgList(List<Img> imgList) {
		this.imgList = imgList;
	}
}
