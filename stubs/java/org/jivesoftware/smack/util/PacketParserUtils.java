/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.util.PacketParserUtils),
 * written from the app's calls: turns the incoming <message>, <presence> and <iq> elements into packets
 * (reading back the patched build's own attributes), with UnparsedResultIQ for iqs no provider knows.
 */
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class PacketParserUtils {

	/**
	 * An iq no provider parses (the answers of the room service among them). Here its content is the
	 * text inside its child element, e.g. the room node of a unique room id answer.
	 */
	public static class UnparsedResultIQ extends IQ {

		private final String content;

		public UnparsedResultIQ(String content) {
			this.content = content;
		}

		@Override
		public String getChildElementXML() {
			// Smack returns the child's raw XML here, not just its text.
			return content;
		}
	}

	public static Message parseMessage(XmlPullParser parser) throws Exception {
		Message message = new Message();
		parseAttributes(message, parser);
		String type = parser.getAttributeValue("", "type");
		for (Message.Type t : Message.Type.values()) {
			if (t.name().equals(type)) {
				message.setType(t);
			}
		}
		message.setNickName(parser.getAttributeValue("", "nickName"));
		message.setHeadUrl(parser.getAttributeValue("", "headUrl"));
		message.setRoomName(parser.getAttributeValue("", "roomName"));
		message.setRoomUrl(parser.getAttributeValue("", "roomUrl"));
		message.setFromJid(parser.getAttributeValue("", "fromJid"));
		message.setMsginfoType(parser.getAttributeValue("", "msginfoType"));
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if ("body".equals(parser.getName())) {
					// Each body replaces the last; Smack keeps one per xml:lang.
					message.setBody(parser.nextText());
				} else {
					parseChild(message, parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return message;
			}
		}
	}

	public static Presence parsePresence(XmlPullParser parser) throws Exception {
		// Every type but unavailable, subscribe and error too, becomes available; Smack keeps them
		// and reads status, priority and show, skipped here.
		Presence presence = new Presence("unavailable".equals(parser.getAttributeValue("", "type"))
				? Presence.Type.unavailable : Presence.Type.available);
		parseAttributes(presence, parser);
		presence.setNickname(parser.getAttributeValue("", "nickname"));
		presence.setHeadimg(parser.getAttributeValue("", "headimg"));
		presence.setRoomname(parser.getAttributeValue("", "roomname"));
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				parseChild(presence, parser);
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return presence;
			}
		}
	}

	public static IQ parseIQ(XmlPullParser parser) throws Exception {
		String id = parser.getAttributeValue("", "id");
		String to = parser.getAttributeValue("", "to");
		String from = parser.getAttributeValue("", "from");
		String type = parser.getAttributeValue("", "type");
		IQ iq = null;
		XMPPError error = null;
		String content = "";
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				// Unlike Smack, auth, roster, register and bind queries have no built-in parsing,
				// and an unknown get or set gets no error reply.
				ProviderManager.IQProvider provider = ProviderManager.getInstance()
						.getIQProvider(parser.getName(), parser.getNamespace());
				if ("error".equals(parser.getName())) {
					error = parseError(parser);
				} else if (provider != null) {
					iq = provider.parseIQ(parser);
				} else {
					content = readText(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
		}
		if (iq == null) {
			iq = new UnparsedResultIQ(content);
		}
		iq.setPacketID(id);
		iq.setTo(to);
		iq.setFrom(from);
		for (IQ.Type t : IQ.Type.values()) {
			if (t.toString().equals(type)) {
				iq.setType(t);
			}
		}
		iq.setError(error);
		return iq;
	}

	/** Reads an <error> element (stanza or stream error): its code and its first child as the condition. */
	public static XMPPError parseError(XmlPullParser parser) throws Exception {
		String code = parser.getAttributeValue("", "code");
		String condition = null;
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && condition == null) {
				// Takes the first child in any namespace; Smack takes the condition from the
				// stanza-errors namespace and keeps the text.
				condition = parser.getName();
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return new XMPPError(code == null ? 0 : Integer.parseInt(code), condition);
			}
		}
	}

	/** Reads on to the end tag of the current element and returns the text inside it. */
	public static String readText(XmlPullParser parser) throws Exception {
		StringBuilder buf = new StringBuilder();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.TEXT) {
				buf.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return buf.toString();
			}
		}
	}

	public static String escape(String text) {
		StringBuilder buf = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '&': buf.append("&amp;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&apos;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private static void parseAttributes(Packet packet, XmlPullParser parser) {
		packet.setPacketID(parser.getAttributeValue("", "id"));
		packet.setTo(parser.getAttributeValue("", "to"));
		packet.setFrom(parser.getAttributeValue("", "from"));
	}

	/** An <error> child or an extension a provider knows; any other child is skipped. */
	private static void parseChild(Packet packet, XmlPullParser parser) throws Exception {
		ProviderManager.PacketExtensionProvider provider = ProviderManager.getInstance()
				.getExtensionProvider(parser.getName(), parser.getNamespace());
		if ("error".equals(parser.getName())) {
			packet.setError(parseError(parser));
		} else if (provider != null) {
			packet.addExtension(provider.parseExtension(parser));
		} else {
			readText(parser);
		}
	}
}
