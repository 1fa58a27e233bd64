/*
 * Wraps a page of UserImg entries together with a sysTime string and a background image path;
 * getList returns the stored list, which stays null until setList is called.
 */
package com.selririx.travel.vo;

import java.util.List;

public class Userimg_vo {

	private String sysTime;
	private String backGroupImg;
	private List<UserImg> list;

	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}

	public List<UserImg> getList() {
		return list;
	}

	public void setList(List<UserImg> list) {
		this.list = list;
	}

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

}
