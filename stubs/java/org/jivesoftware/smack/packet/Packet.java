/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.packet.Packet),
 * written from the app's calls: the base of the stanzas, with the members the app uses.
 */
package org.jivesoftware.smack.packet;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.PacketParserUtils;

public abstract class Packet {

	private static final String prefix = Long.toString(new Random().nextInt(60466176) + 60466176L, 36) + "-";
	private static long id = 0;

	private String packetID;
	private String to;
	private String from;
	private XMPPError error;
	private final List<PacketExtension> extensions = new CopyOnWriteArrayList<PacketExtension>();

	private static synchronized String nextID() {
		return prefix + Long.toString(id++);
	}

	/** The stanza id; one is made up the first time a stanza without id is asked for it. */
	public String getPacketID() {
		if (packetID == null) {
			packetID = nextID();
		}
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public XMPPError getError() {
		return error;
	}

	public void setError(XMPPError error) {
		this.error = error;
	}

	public void addExtension(PacketExtension extension) {
		extensions.add(extension);
	}

	public abstract String toXML();

	/** The attributes every stanza carries: id, to, from. */
	protected String getAttributesXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(" id=\"").append(PacketParserUtils.escape(getPacketID())).append("\"");
		appendAttribute(buf, "to", to);
		appendAttribute(buf, "from", from);
		return buf.toString();
	}

	protected static void appendAttribute(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append(" ").append(name).append("=\"").append(PacketParserUtils.escape(value)).append("\"");
		}
	}

	protected String getExtensionsXML() {
		StringBuilder buf = new StringBuilder();
		for (PacketExtension extension : extensions) {
			buf.append(extension.toXML());
		}
		return buf.toString();
	}
}
