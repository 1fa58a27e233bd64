/*
 * Holds one chat message row, for either one-to-one or group chat, with its sender, room, status
 * and read flags and the raw message body, and orders such rows by time. compareTo uses time when
 * it is set and falls back to msgTime, so one-to-one rows and group rows sort on a single key.
 * When two messages have the same time, the database id breaks the tie.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 聊天消息JavaBean (im_msg_his / mul_chat_table)
 */
public class IMMessage implements Serializable, Comparable<IMMessage> {
	private static final long serialVersionUID = 1L;
	private int id;// 数据库_id
	private String msgId;// 消息包Id
	private int msgType;// 0 收到 1 发出 2 群通知
	private int msgStatus;// 0 发送中 1 成功 2 失败
	/**
	 * status takes the same three values as msgStatus, but the two are separate fields and nothing
	 * here keeps them in step.
	 */
	private int status;// 0 发送中 1 成功 2 失败
	/**
	 * 0 means unread here, which is the reverse of Notice.status, where 1 means unread.
	 */
	private int isRead;// 0 未读 1 已读
	private int noticeStatus;
	private int isAnonymous;
	private int isHarmast;
	/**
	 * compareTo reads msgTime only when time is null.
	 */
	private String msgTime;// 群消息时间
	private String time;// 时间 yyyy-MM-dd HH:mm:ss
	private String from;// 单聊: 对方Id; 群聊: 房间jid
	private String fromAllJid;// 群聊发送者
	private String fromNickname;// 群聊发送者昵称
	private String toJid;// 群聊房间jid
	private String content;// 消息体
	private String headImg;// 头像
	private String nickName;// 昵称
	private String roomName;// 群名
	private String roomUrl;// 群头像

	public IMMessage() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public int getIsHarmast() {
		return isHarmast;
	}

	public void setIsHarmast(int isHarmast) {
		this.isHarmast = isHarmast;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromAllJid() {
		return fromAllJid;
	}

	public void setFromAllJid(String fromAllJid) {
		this.fromAllJid = fromAllJid;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomUrl() {
		return roomUrl;
	}

	public void setRoomUrl(String roomUrl) {
		this.roomUrl = roomUrl;
	}

	/**
	 * 按时间升序, 同一时间按_id升序
	 */
	@Override
	public int compareTo(IMMessage another) {
		// time wins whenever it is non-null, even if msgTime is also set. A message with neither
		// time compares as the empty string, so it sorts before every dated message.
		String t1 = time != null ? time : msgTime;
		String t2 = another.time != null ? another.time : another.msgTime;
		// Plain string comparison gives chronological order only when both values use the same
		// fixed-width layout. For example, with yyyy-MM-dd HH:mm:ss, "… 09:59:00" sorts before "…
		// 10:00:00" on the same day. A value in another layout would be misplaced.
		int ret = (t1 == null ? "" : t1).compareTo(t2 == null ? "" : t2);
		if (ret == 0) {
			// The ids are compared three-way rather than by subtraction, so ids far apart cannot
			// overflow int and flip the sign.
			ret = id < another.id ? -1 : (id == another.id ? 0 : 1);
		}
		return ret;
	}
}
