/*
 * Turns a Smack XMPP Message into a flat record of packet id, bare sender, bare receiver and
 * decoded body text. parseFrom fills every field and returns null unless the message and its from,
 * to and bodies are all non-null.
 */
package com.selririx.travel.model;

import com.selririx.travel.utils.Utils;

import org.jivesoftware.smack.packet.Message;

/**
 * <pre>
 * 项目名称：tigim   
 * 类名称：TigMessageEntity    
 * 类描述：   消息实体
 * </pre>
 */
public class TigMessageEntity {
	// 消息ID
	private String packetId;
	// 发送人
	private String sender;
	// 接收人
	private String receiver;
	// 消息体
	private String content;

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public static TigMessageEntity parseFrom(Message msg) {
		TigMessageEntity message = null;
		if (msg != null && msg.getFrom() != null && msg.getTo() != null
				&& msg.getBodies() != null) {
			// 去掉资源部分，只保留裸地址
			String sender = msg.getFrom().split("/")[0];
			// The body goes through Utils.decodeText, so content holds the decoded form rather
			// than the text as sent.
			String messageContent = Utils.decodeText(msg.getBody());
			String msgID = msg.getPacketID();
			// Like the sender, only the part before the first slash is kept: a to of user@host/res
			// gives user@host, and an address without a slash is kept whole.
			String receiver = msg.getTo().split("/")[0];
			message = new TigMessageEntity();
			message.setPacketId(msgID);
			message.setReceiver(receiver);
			message.setSender(sender);
			message.setContent(messageContent);
		}

		return message;
	}
}
