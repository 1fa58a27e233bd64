/*
 * Parsed form of a chat message body. type names the kind of body (text, image or sound) and
 * decides which of the other fields a reader should look at. The remaining fields carry context
 * for showcase, order, refund and group-membership messages. The class holds no logic. Every
 * value, numbers and times included, is a string except isQuotePrice.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 聊天消息内容JavaBean (消息体JSON)
 */
public class MessageModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String type;// text/image/sound
	private String msg;// 文本内容
	/**
	 * createTime is a send time in seconds, while time below is a voice length. Despite the
	 * similar names, the two are not interchangeable.
	 */
	private String createTime;// 发送时间(秒)
	/**
	 * An unset field is null, not empty, so test for both before treating the file as uploaded.
	 */
	private String fileId;// 文件Id, 空为本地文件
	private String thumbUrl;// 缩略图URL
	private String orientUrl;// 原图URL
	private String time;// 语音时长(秒)
	private String soundUrl;// 语音URL
	private String showId;// 晒场Id
	private String orderId;// 订单Id
	/**
	 * Because this is a primitive int, it reads 0 when never set, which is not the value 1 that
	 * marks a quote as needed.
	 */
	private int isQuotePrice;// 1 需报价
	private String nickName;// 昵称
	private String refundMoney;// 退款金额
	/**
	 * deletedroomnode and roomnode are separate fields, and only the values set on them tell which
	 * group a message concerns.
	 */
	private String deletedroomnode;// 被移出的群
	private String roomnode;// 群Id
	private String groupName;// 群名
	private String groupHeadUrl;// 群头像

	public MessageModel() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getIsQuotePrice() {
		return isQuotePrice;
	}

	public void setIsQuotePrice(int isQuotePrice) {
		this.isQuotePrice = isQuotePrice;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRefundMoney() {
		return refundMoney;
	}

	public void setRefundMoney(String refundMoney) {
		this.refundMoney = refundMoney;
	}

	public String getDeletedroomnode() {
		return deletedroomnode;
	}

	public void setDeletedroomnode(String deletedroomnode) {
		this.deletedroomnode = deletedroomnode;
	}

	public String getRoomnode() {
		return roomnode;
	}

	public void setRoomnode(String roomnode) {
		this.roomnode = roomnode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupHeadUrl() {
		return groupHeadUrl;
	}

	public void setGroupHeadUrl(String groupHeadUrl) {
		this.groupHeadUrl = groupHeadUrl;
	}
}
