/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.forward.Forwarded),
 * written from the app's calls: a XEP-0297 <forwarded xmlns="urn:xmpp:forward:0"> wrapper. The app reads
 * nothing from it; the forwarded stanza inside is not kept.
 */
package org.jivesoftware.smackx.forward;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class Forwarded implements PacketExtension {

	public String getElementName() {
		return "forwarded";
	}

	public String getNamespace() {
		return "urn:xmpp:forward:0";
	}

	public String toXML() {
		// Always an empty element here; Smack's Forwarded writes its delay and the forwarded
		// stanza inside it.
		return "<forwarded xmlns=\"urn:xmpp:forward:0\"/>";
	}

	public static class Provider implements ProviderManager.PacketExtensionProvider {

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			PacketParserUtils.readText(parser);
			return new Forwarded();
		}
	}
}
