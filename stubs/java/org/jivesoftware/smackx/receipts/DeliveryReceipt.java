/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.receipts.DeliveryReceipt),
 * written from the app's calls: the XEP-0184 receipt <received xmlns="urn:xmpp:receipts" id="..."/>.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceipt implements PacketExtension {

	private final String id;

	public DeliveryReceipt(String id) {
		this.id = id;
	}

	public String getElementName() {
		return "received";
	}

	public String getNamespace() {
		return "urn:xmpp:receipts";
	}

	public String toXML() {
		return "<received xmlns=\"urn:xmpp:receipts\" id=\"" + PacketParserUtils.escape(id) + "\"/>";
	}

	public static class Provider implements ProviderManager.PacketExtensionProvider {

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			String id = parser.getAttributeValue("", "id");
			PacketParserUtils.readText(parser);
			return new DeliveryReceipt(id);
		}
	}
}
