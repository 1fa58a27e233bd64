/*
 * Carries the same three string fields as FileUpload, an upload id and two image paths, but shares
 * no type with it, so values must be copied across field by field.
 */
package com.selririx.travel.vo;

public class HeadImg {
	private String headImg;
	private String orientHeadImg;
	private String fileUploadId;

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

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
}
