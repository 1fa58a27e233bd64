/*
 * Carries one friend request as plain getters and setters with no logic: who asked, whom, with
 * what text, when, and the request's status.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 好友请求JavaBean
 */
public class NewFriend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 请求Id
	private String reqUserId;
	private String reqNickName;
	private String targetUserId;
	private String targetNickName;
	private String headImg;
	private String reqContent;
	/**
	 * An int, so a request built with the no-arg constructor and never given a status reads 0,
	 * which the code list treats as recommended rather than unknown.
	 */
	private int status;// 0 推荐添加 1 添加 2 已添加 3 已拒绝 4 已发送请求
	/**
	 * Kept as a String, unlike the numeric status, so any time comparison needs parsing first.
	 */
	private String modifyTime;

	public NewFriend() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReqUserId() {
		return reqUserId;
	}

	public void setReqUserId(String reqUserId) {
		this.reqUserId = reqUserId;
	}

	public String getReqNickName() {
		return reqNickName;
	}

	public void setReqNickName(String reqNickName) {
		this.reqNickName = reqNickName;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public String getTargetNickName() {
		return targetNickName;
	}

	public void setTargetNickName(String targetNickName) {
		this.targetNickName = targetNickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getReqContent() {
		return reqContent;
	}

	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
