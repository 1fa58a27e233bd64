/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.packet.Presence),
 * written from the app's calls. The patched build's own fields (nickname, headimg, roomname) travel as
 * attributes of <presence>.
 */
package org.jivesoftware.smack.packet;

public class Presence extends Packet {

	public enum Type {
		/**
		 * Smack also has subscribe, subscribed, unsubscribe, unsubscribed and error types.
		 */
		available, unavailable
	}

	private Type type;
	private String nickname;
	private String headimg;
	private String roomname;

	public Presence(Type type) {
		this.type = type;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<presence");
		buf.append(getAttributesXML());
		if (type != Type.available) {
			appendAttribute(buf, "type", type.name());
		}
		appendAttribute(buf, "nickname", nickname);
		appendAttribute(buf, "headimg", headimg);
		appendAttribute(buf, "roomname", roomname);
		// Unlike Smack, a set error isn't written.
		return buf.append(">").append(getExtensionsXML()).append("</presence>").toString();
	}
}
