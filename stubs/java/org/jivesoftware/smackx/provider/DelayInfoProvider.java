/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.provider.DelayInfoProvider),
 * written from the app's calls: takes a delay stamp (<delay xmlns="urn:xmpp:delay"> or
 * <x xmlns="jabber:x:delay">) off a stanza; the app reads nothing from it.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class DelayInfoProvider implements ProviderManager.PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		final String name = parser.getName();
		final String namespace = parser.getNamespace();
		PacketParserUtils.readText(parser);
		// Keeps only the element name and namespace; Smack's provider returns a DelayInfo with the
		// parsed stamp, from and reason.
		return new PacketExtension() {
			public String getElementName() {
				return name;
			}

			public String getNamespace() {
				return namespace;
			}

			public String toXML() {
				return "<" + name + " xmlns=\"" + namespace + "\"/>";
			}
		};
	}
}
