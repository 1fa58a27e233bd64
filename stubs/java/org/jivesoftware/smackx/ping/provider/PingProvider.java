/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.ping.provider.PingProvider),
 * written from the app's calls: parses <ping xmlns="urn:xmpp:ping"/> into a Ping.
 */
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements ProviderManager.IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		PacketParserUtils.readText(parser);
		return new Ping();
	}
}
