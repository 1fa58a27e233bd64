/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.packet.ModifyPacket),
 * written from the app's calls: the server's counter push, an iq of type result with
 * <query xmlns="jabber:iq:modify"> holding one child per counter (<unreadReplies>3</unreadReplies>;
 * a child with type="string" keeps its text as a String, any other holds an Integer).
 * Parsed by org.jivesoftware.smackx.provider.ModifyProvider.
 */
package org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.PacketParserUtils;

public class ModifyPacket extends IQ {

	private final Map<String, Object> modify = new LinkedHashMap<String, Object>();

	public Map<String, Object> getModify() {
		return modify;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"jabber:iq:modify\">");
		for (Map.Entry<String, Object> e : modify.entrySet()) {
			buf.append("<").append(e.getKey());
			if (e.getValue() instanceof String) {
				buf.append(" type=\"string\"");
			}
			buf.append(">").append(PacketParserUtils.escape(String.valueOf(e.getValue())))
					.append("</").append(e.getKey()).append(">");
		}
		return buf.append("</query>").toString();
	}

	@Override
	public String toString() {
		return toXML();
	}
}
