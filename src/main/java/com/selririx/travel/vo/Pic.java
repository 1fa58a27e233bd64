/*
 * A serializable picture entry with an id and two URLs; UserImg keeps an ArrayList of these, and
 * the fields match Image except for the name of the id.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

public class Pic implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String imgId;
	private String orientUrl;
	private String thumbUrl;

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	
}
