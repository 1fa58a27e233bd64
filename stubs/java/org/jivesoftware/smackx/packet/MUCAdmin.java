/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.packet.MUCAdmin),
 * written from the app's calls: the room admin query (http://jabber.org/protocol/muc#admin) with its items.
 * The patched build's own item fields travel as attributes of <item>: roomName, headImg.
 */
package org.jivesoftware.smackx.packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;

public class MUCAdmin extends IQ {

	private final List<Item> items = new CopyOnWriteArrayList<Item>();

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"http://jabber.org/protocol/muc#admin\">");
		for (Item item : items) {
			buf.append(item.toXML());
		}
		// Unlike Smack's MUCAdmin, extensions added to this IQ are not written into the query.
		return buf.append("</query>").toString();
	}

	public static class Item {

		private final String affiliation;
		private final String role;
		private String jid;
		private String nick;
		private String reason;
		private String roomName;
		private String headImg;

		public Item(String affiliation, String role) {
			this.affiliation = affiliation;
			this.role = role;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public void setHeadImg(String headImg) {
			this.headImg = headImg;
		}

		String toXML() {
			StringBuilder buf = new StringBuilder("<item");
			appendAttribute(buf, "affiliation", affiliation);
			appendAttribute(buf, "role", role);
			appendAttribute(buf, "jid", jid);
			appendAttribute(buf, "nick", nick);
			appendAttribute(buf, "roomName", roomName);
			appendAttribute(buf, "headImg", headImg);
			buf.append(">");
			if (reason != null) {
				buf.append("<reason>").append(PacketParserUtils.escape(reason)).append("</reason>");
			}
			return buf.append("</item>").toString();
		}
	}
}
