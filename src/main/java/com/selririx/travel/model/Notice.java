/*
 * One notification row: title, body, source, time, read flag and a numeric type. status uses 1 for
 * unread and 0 for read, the reverse of IMMessage.isRead. A Notice left unset therefore reads as
 * already read.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 通知JavaBean (im_notice)
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;// 标题
	private String content;// 内容
	private String from;// 来自
	private int status;// 1 未读 0 已读
	private String noticeTime;// 时间
	/**
	 * Only the value 4 is documented. Other types arrive as plain ints, and no check is made here.
	 */
	private int noticeType;// 4 群消息

	public Notice() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
}
