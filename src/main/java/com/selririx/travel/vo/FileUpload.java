/*
 * A plain holder for an upload id and two image paths; each setter stores only its own field, so
 * headImg and orientHeadImg never update each other.
 */
package com.selririx.travel.vo;

public class FileUpload {
	private String fileUploadId;
	private String headImg;
	private String orientHeadImg;

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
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
}
