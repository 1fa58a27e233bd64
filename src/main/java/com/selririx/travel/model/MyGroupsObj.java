/*
 * Holds one chat group's details as plain strings plus a list of Friend members, filled through
 * setters and read back through getters. No value is parsed, checked or derived, so counts, ids
 * and times are kept exactly as given. The class is Serializable, so writing it also writes each
 * Friend in membersList, which works only if Friend is Serializable too.
 */
package com.selririx.travel.model;

import com.selririx.travel.vo.Friend;

import java.io.Serializable;
import java.util.ArrayList;

public class MyGroupsObj implements Serializable{

	 /**
	  * These fields have package access, so other classes in com.selririx.travel.model can read
	  * or write them directly, bypassing the setters; only membersList is private.
	  */
	 String id;		//id
	 String groupId;		//群组id
	 String groupNode;		//群房间节点号
	 String groupTitle;		//群标题
	 String groupActor;		//群主用户id
	 /**
	  * The getter returns this same list object, so changes made through it show up wherever this
	  * group is held.
	  */
	 private ArrayList<Friend> membersList;
	 String groupNotice;		//群公告
	 String groupDes;		//群说明
	 String headImg;		//群头像
	 /**
	  * orientHeadImg and headImg are independent; updating one leaves the other unchanged.
	  */
	 String orientHeadImg;
	 /**
	  * count, maxCount and adminCount are strings with no relation enforced here, so count may
	  * exceed maxCount unless callers check it after parsing.
	  */
	 String count;		//群成员数量
	 String maxCount;		//成员最大上限
	 String adminCount;		//管理员数量
	 /**
	  * These three creator fields are set one by one, so a partial update can leave them
	  * describing different users.
	  */
	 String memberCreateUserId;		//群成员创建用户id
	 String memberCreateNickName;	//群成员创建用户名称
	 String memberCreateHeadImg;	//群成员创建用户头像
	 String createTime;		//群创建时间
	 /**
	  * noticeconten and groupNotice are separate fields; setting either does not copy into the
	  * other.
	  */
	 String noticeconten;
	 /**
	  * Free text; no room type values are checked.
	  */
	 String businessRoomType;
	 public String getBusinessRoomType() {
		return businessRoomType;
	}
	public void setBusinessRoomType(String businessRoomType) {
		this.businessRoomType = businessRoomType;
	}
	public String getNoticeconten() {
		return noticeconten;
	}
	public void setNoticeconten(String noticeconten) {
		this.noticeconten = noticeconten;
	}
	 public String getGroupNotice() {
		return groupNotice;
	}
	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}
	public ArrayList<Friend> getMembersList() {
		return membersList;
	}
	public void setMembersList(ArrayList<Friend> membersList) {
		this.membersList = membersList;
	}
		/**
		 * The matching setter for groupActor sits further down, after setCreateTime.
		 */
		public String getGroupActor() {
		return groupActor;
	}
	public String getAdminCount() {
		return adminCount;
	}
	public void setAdminCount(String adminCount) {
		this.adminCount = adminCount;
	}
	public String getMemberCreateUserId() {
		return memberCreateUserId;
	}
	public void setMemberCreateUserId(String memberCreateUserId) {
		this.memberCreateUserId = memberCreateUserId;
	}
	public String getMemberCreateNickName() {
		return memberCreateNickName;
	}
	public void setMemberCreateNickName(String memberCreateNickName) {
		this.memberCreateNickName = memberCreateNickName;
	}
	public String getMemberCreateHeadImg() {
		return memberCreateHeadImg;
	}
	public void setMemberCreateHeadImg(String memberCreateHeadImg) {
		this.memberCreateHeadImg = memberCreateHeadImg;
	}
	public String getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setGroupActor(String groupActor) {
		this.groupActor = groupActor;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupNode() {
		return groupNode;
	}
	public void setGroupNode(String groupNode) {
		this.groupNode = groupNode;
	}
	public String getGroupTitle() {
		return groupTitle;
	}
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}
	public String getGroupDes() {
		return groupDes;
	}
	public void setGroupDes(String groupDes) {
		this.groupDes = groupDes;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getOrientHeadImg() {
		return orientHeadImg;
	}
	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}
	
}
