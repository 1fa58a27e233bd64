/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.provider.ModifyProvider),
 * written from the app's calls: parses <query xmlns="jabber:iq:modify"> into a ModifyPacket, one entry per
 * child: <name type="string">text</name> gives a String, <name>3</name> an Integer.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class ModifyProvider implements ProviderManager.IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ModifyPacket modify = new ModifyPacket();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				boolean string = "string".equals(parser.getAttributeValue("", "type"));
				String text = PacketParserUtils.readText(parser).trim();
				modify.getModify().put(name, string ? text : Integer.valueOf(text));
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return modify;
			}
		}
	}
}
