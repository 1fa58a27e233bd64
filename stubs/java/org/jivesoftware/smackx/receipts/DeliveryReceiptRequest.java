/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.receipts.DeliveryReceiptRequest),
 * written from the app's calls: the XEP-0184 receipt request <request xmlns="urn:xmpp:receipts"/>.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceiptRequest implements PacketExtension {

	public String getElementName() {
		return "request";
	}

	public String getNamespace() {
		return "urn:xmpp:receipts";
	}

	public String toXML() {
		return "<request xmlns=\"urn:xmpp:receipts\"/>";
	}

	public static class Provider implements ProviderManager.PacketExtensionProvider {

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			PacketParserUtils.readText(parser);
			return new DeliveryReceiptRequest();
		}
	}
}
