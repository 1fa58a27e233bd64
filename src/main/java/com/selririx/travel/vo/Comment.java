/*
 * Carries one comment record as plain fields with getters and setters and no logic; every field is
 * a String, the time included, which the note gives in seconds, so it must be parsed before any
 * arithmetic.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 评论JavaBean
 */
public class Comment implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across field changes, because Java
	 * would otherwise derive the id from the class's shape.
	 */
	private static final long serialVersionUID = 1L;
	private String commentId;
	private String commentUserId;
	private String commentNickName;
	private String headImg;
	/**
	 * The to-fields form a second user id and nickname pair beside commentUserId and
	 * commentNickName; nothing here links the two pairs.
	 */
	private String toUserId;
	private String toNickName;
	private String comment;
	private String modifyTime;// 修改时间(秒)
	private String phoneType;

	public Comment() {
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getCommentNickName() {
		return commentNickName;
	}

	public void setCommentNickName(String commentNickName) {
		this.commentNickName = commentNickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
}
