/*
 * Carries one list of PostData together with the ack, sysTime and warned strings, all as plain
 * fields.
 */
package com.selririx.travel.model;

import java.util.List;

public class BBSData {
	private String ack;
	private String sysTime;
	private String warned;
	private List<PostData> showList;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}

	public String getWarned() {
		return warned;
	}

	public void setWarned(String warned) {
		this.warned = warned;
	}

	/**
	 * The property is named postList but the field is showList; both accessors read and write
	 * showList.
	 */
	public List<PostData> getPostList() {
		return showList;
	}

	public void setPostList(List<PostData> postList) {
		this.showList = postList;
	}

}
