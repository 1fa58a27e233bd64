/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.packet.Message),
 * written from the app's calls. The patched build's own fields (nickName, headUrl, roomName, roomUrl,
 * fromJid, msginfoType) travel as attributes of <message>, and PacketParserUtils reads them back.
 */
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.Collections;

import org.jivesoftware.smack.util.PacketParserUtils;

public class Message extends Packet {

	public enum Type {
		normal, chat, groupchat, error
	}

	private Type type = Type.normal;
	private String body;
	private String nickName;
	private String headUrl;
	private String roomName;
	private String roomUrl;
	private String fromJid;
	private String msginfoType;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Gives the body as a String; Smack's getBodies gives Message.Body objects, one per language.
	 */
	public Collection<String> getBodies() {
		return body == null ? Collections.<String>emptyList() : Collections.singletonList(body);
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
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

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public String getMsginfoType() {
		return msginfoType;
	}

	public void setMsginfoType(String msginfoType) {
		this.msginfoType = msginfoType;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<message");
		buf.append(getAttributesXML());
		if (type != Type.normal) {
			appendAttribute(buf, "type", type.name());
		}
		appendAttribute(buf, "nickName", nickName);
		appendAttribute(buf, "headUrl", headUrl);
		appendAttribute(buf, "roomName", roomName);
		appendAttribute(buf, "roomUrl", roomUrl);
		appendAttribute(buf, "fromJid", fromJid);
		appendAttribute(buf, "msginfoType", msginfoType);
		buf.append(">");
		if (body != null) {
			buf.append("<body>").append(PacketParserUtils.escape(body)).append("</body>");
		}
		// An error set on the message is not written, unlike Smack, which adds it to an error
		// message.
		buf.append(getExtensionsXML());
		return buf.append("</message>").toString();
	}
}
