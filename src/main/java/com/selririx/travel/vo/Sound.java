/*
 * A serializable pair of an upload id and a sound URL, read and written through plain accessors
 * that check neither value.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 类功能描述:后台创建的音乐文件对象
 * 
 */
public class Sound implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileUploadId;
	private String soundUrl;

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

}
