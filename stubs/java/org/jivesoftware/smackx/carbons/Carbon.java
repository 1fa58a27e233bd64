/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.carbons.Carbon),
 * written from the app's calls: a XEP-0280 carbon copy (<sent/> or <received xmlns="urn:xmpp:carbons:2">).
 * The app never enables carbons and reads nothing from them; the copied message inside is not kept.
 */
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class Carbon implements PacketExtension {

	private final String direction;

	private Carbon(String direction) {
		this.direction = direction;
	}

	public String getElementName() {
		return direction;
	}

	public String getNamespace() {
		return "urn:xmpp:carbons:2";
	}

	public String toXML() {
		// Writes an empty element; Smack's Carbon writes the forwarded message inside it.
		return "<" + direction + " xmlns=\"urn:xmpp:carbons:2\"/>";
	}

	public static class Provider implements ProviderManager.PacketExtensionProvider {

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			String direction = parser.getName();
			PacketParserUtils.readText(parser);
			return new Carbon(direction);
		}
	}
}
