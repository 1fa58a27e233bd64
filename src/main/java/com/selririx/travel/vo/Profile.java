/*
 * Tracks one picture slot as plain fields: where it lies on the device, the id and thumbnail URL
 * it gets once uploaded, and its place in a list. Strings start null and index starts 0, so a
 * fresh Profile claims the first slot until setIndex is called.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 图片记录JavaBean
 */
public class Profile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String path;// 本地路径
	private String imgId;// 上传后的图片Id
	private String thumbUrl;// 缩略图URL
	private int index;// 位置

	public Profile() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
