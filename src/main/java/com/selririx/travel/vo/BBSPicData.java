/*
 * Holds one picture entry for display: a string image id, an in-memory Android Bitmap and a
 * Profile, with setters that store the given references without checking them.
 */
package com.selririx.travel.vo;

import android.graphics.Bitmap;

public class BBSPicData {
	private String imageId;
	private Bitmap photoBitmap;
	private Profile profile;
	
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}
	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}
	public Profile getProfile() {
		return profile;
	}
	public void setProfile(Profile profile) {
		this.profile = profile;
	}
	
}
