/*
 * One showcase post: its id, author profile, like flag, time, device, title, text, counts, images
 * and comments. It extends BaseItem, so it can be used wherever that base type is taken. The
 * author is a nested StudyInfo rather than flat fields. Counts stay as strings, so bumping a like
 * or comment count means parsing and reformatting the value.
 */
package com.selririx.travel.model;

import com.selririx.travel.vo.BaseItem;
import com.selririx.travel.vo.Comment;
import com.selririx.travel.vo.Image;
import java.io.Serializable;
import java.util.List;

/**
 * 晒场JavaBean
 */
public class PostData extends BaseItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String showId;// 晒场Id
	private StudyInfo userInfo;// 发布者
	/**
	 * An int 0/1 flag. Nothing here links it to praiseCount, so a local like toggle has to update
	 * both fields.
	 */
	private int isPraised;// 是否已赞 0/1
	private String modifyTime;// 修改时间(秒)
	private String phoneType;// 发布机型
	private String title;// 标题
	private String topicContent;// 内容
	/**
	 * All three counts are strings. A null or non-numeric value must be handled wherever they are
	 * parsed.
	 */
	private String commentCount;// 评论数
	private String shareCount;// 分享数
	private String praiseCount;// 点赞数
	/**
	 * Both lists stay null until set. The getters return the stored list itself, so changes made
	 * through them alter this object.
	 */
	private List<Image> imgList;// 图片
	private List<Comment> commentList;// 评论

	public PostData() {
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public StudyInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(StudyInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getIsPraised() {
		return isPraised;
	}

	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public List<Image> getImgList() {
		return imgList;
	}

	public void setImgList(List<Image> imgList) {
		this.imgList = imgList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
