/*
 * Pairs a video's URL with the URL of its preview image as two String fields with plain getters
 * and setters and no checks; both start null.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 视频JavaBean
 */
public class VideoFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String videoUrl;
	private String preImgUrl;

	public VideoFile() {
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPreImgUrl() {
		return preImgUrl;
	}

	public void setPreImgUrl(String preImgUrl) {
		this.preImgUrl = preImgUrl;
	}
}
