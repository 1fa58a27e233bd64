/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.packet.MUCUser),
 * written from the app's calls: the <x xmlns="http://jabber.org/protocol/muc#user"> extension carrying an
 * invitation (<invite to="..."><reason>...</reason></invite>).
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;

public class MUCUser implements PacketExtension {

	private Invite invite;

	public void setInvite(Invite invite) {
		this.invite = invite;
	}

	public String getElementName() {
		return "x";
	}

	public String getNamespace() {
		return "http://jabber.org/protocol/muc#user";
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder("<x xmlns=\"http://jabber.org/protocol/muc#user\">");
		if (invite != null) {
			// The to attribute is written here even when unset; Smack's Invite writes to and from
			// only when they are set.
			buf.append("<invite to=\"").append(PacketParserUtils.escape(invite.to)).append("\">");
			if (invite.reason != null) {
				buf.append("<reason>").append(PacketParserUtils.escape(invite.reason)).append("</reason>");
			}
			buf.append("</invite>");
		}
		return buf.append("</x>").toString();
	}

	public static class Invite {

		private String to;
		private String reason;

		public void setTo(String to) {
			this.to = to;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
	}
}
