package com.selririx.travel.model;

import android.graphics.Bitmap;

import com.selririx.travel.vo.Profile;

import java.io.Serializable;

/**
 * 图片JavaBean
 */
public class Img implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Serialization also requires Profile to be Serializable whenever it is set.
	 */
	private Profile profile;// 扩展信息
	private String imgId;// IMG Id
	private String orientUrl;// 原图Url
	private String thumbUrl;// 缩略图URL
	/**
	 * android.graphics.Bitmap is not Serializable, so serializing an Img while photoBitmap is
	 * non-null throws NotSerializableException; clear it first or pass only the URLs.
	 */
	private Bitmap photoBitmap;//本地图片
	/**
	 * Starts true, so a new Img reports that state until setImgStatus(false) is called.
	 */
	private boolean imgStatus=true;//图片加载状态

	/**
	 * @return the profile
	 */
	public Profile getProfile() {
		return profile;
	}

	/**
	 * @param profile the profile to set
	 */
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	/**
	 * @return the imgStatus
	 */
	public boolean isImgStatus() {
		return imgStatus;
	}

	/**
	 * @param imgStatus the imgStatus to set
	 */
	public void setImgStatus(boolean imgStatus) {
		this.imgStatus = imgStatus;
	}

	/**
	 * @return the photoBitmap
	 */
	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	/**
	 * @param photoBitmap the photoBitmap to set
	 */
	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}

	/**
	 * @return the orientUrl
	 */
	public String getOrientUrl() {
		return orientUrl;
	}

	/**
	 * @param orientUrl the orientUrl to set
	 */
	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	/**
	 * @return the imgId
	 */
	public String getImgId() {
		return imgId;
	}

	/**
	 * @param imgId the imgId to set
	 */
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	/**
	 * @return the thumbUrl
	 */
	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * @param thumbUrl the thumbUrl to set
	 */
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

}
