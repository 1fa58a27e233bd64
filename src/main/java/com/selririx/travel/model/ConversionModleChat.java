package com.selririx.travel.model;

import java.io.Serializable;

/**
 * Every field is a String, so Java serialization needs nothing further from other classes.
 */
public class ConversionModleChat implements Serializable {

	/**
	 * The fixed UID keeps earlier serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * String headImg,授权信息（私聊彈窗用封面圖,公聊主題圖片）
	 */
	private String headImg;
	/**
	 * String Titile标题
	 */
	private String Titile;
	/**
	 * String converType 1 發起坐標 2 私聊個人名 3私聊皮導名 4私聊個人余根皮導名 5群聊主題名 
	 */
	private String converType;
	/**
	 * String fromId 私聊个人或皮导ID 群聊主题id
	 */
	private String fromId;
	/**
	 * String nickName 私聊个人或皮导ID 群聊主题nick
	 */
	private String nickName;
	/***
	 * @return the chatContent
	 */
	public String getChatContent() {
		return chatContent;
	}
	/**
	 * @param chatContent the chatContent to set
	 */
	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}
	/**
	 * @return the chatDate
	 */
	public String getChatDate() {
		return chatDate;
	}
	/**
	 * @param chatDate the chatDate to set
	 */
	public void setChatDate(String chatDate) {
		this.chatDate = chatDate;
	}
	/**
	 * String chatContent聊天摘要
	 */
	private String chatContent;

	/**
	 * String chatDate最后通信时间
	 */
	private String chatDate;
	
	/**
	 * 对方的昵称
	 */
	private String partNickName;

	/**
	 * String reqContent 聊天摘要
	 */
	private String reqContent;
	
	/**
	 * String room_name 显示房间名
	 */
	private String room_name;
	
	
	/**
	 * String conversation_id 群聊时的房间ID
	 */
	private String conversation_id;
	
	/**
	 * @return the conversation_id
	 */
	public String getConversation_id() {
		return conversation_id;
	}

	/**
	 * @param conversation_id the conversation_id to set
	 */
	public void setConversation_id(String conversation_id) {
		this.conversation_id = conversation_id;
	}

	/**
	 * @return the room_name
	 */
	public String getRoom_name() {
		return room_name;
	}

	/**
	 * @param room_name the room_name to set
	 */
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	

	/**
	 * @return the reqContent
	 */
	public String getReqContent() {
		return reqContent;
	}

	/**
	 * @param reqContent the reqContent to set
	 */
	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}

	/**
	 * @return the partNickName
	 */
	public String getPartNickName() {
		return partNickName;
	}

	/**
	 * @param partNickName the partNickName to set
	 */
	public void setPartNickName(String partNickName) {
		this.partNickName = partNickName;
	}

	/*
	 * 
	 * 标  题：getHeadImg
	 * 描  述：授权信息（私聊彈窗用封面圖,公聊主題圖片
	 * @return
	 */
	public String getHeadImg() {
		return headImg;
	}

	/**
	 * 标  题：setHeadImg
	 * @param headImg
	 */
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * 标  题：getTitile
	 * @return
	 */
	public String getTitile() {
		return Titile;
	}

	/**
	 * 标  题：setTitile
	 * @param titile
	 */
	public void setTitile(String titile) {
		Titile = titile;
	}

	/**
	 * 标  题：getConverType
	 * 描  述：1 發起坐標 2 私聊個人名 3私聊皮導名 4私聊個人余根皮導名 5群聊主題名 conversationId
	 * @return String converType
	 */
	public String getConverType() {
		return converType;
	}

	/**
	 * 标  题：setConverType
	 * @param converType
	 */
	public void setConverType(String converType) {
		this.converType = converType;
	}

	/**
	 * 标  题：getFromId
	 * @return
	 */
	public String getFromId() {
		return fromId;
	}

	/**
	 * 标  题：setFromId
	 * @param fromId
	 */
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	/**
	 * 标  题：getNickName
	 * @return
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * 标  题：setNickName
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	

	
}
