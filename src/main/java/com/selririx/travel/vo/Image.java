/*
 * A serializable image record holding an upload id, a thumbnail URL and a second image URL, with a
 * toString that prints all three.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

public class Image implements Serializable{
	
	/**
	 * Declared explicitly, so the stream version does not change when fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;
	
	private String fileUploadId;
	private String thumbUrl;
	private String orientUrl;
	
	
	public String getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getOrientUrl() {
		return orientUrl;
	}
	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}
	
	/**
	 * String concatenation prints unset fields as null; with only thumbUrl set to t the result is
	 * Image [fileUploadId=null, thumbUrl=t, orientUrl=null].
	 */
	@Override
	public String toString() {
		return "Image [fileUploadId=" + fileUploadId + ", thumbUrl="
				+ thumbUrl + ", orientUrl=" + orientUrl + "]";
	}
	
}
