/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.provider.DiscoverInfoProvider),
 * written from the app's calls: takes a disco#info answer; the app reads nothing from it, so it comes as an
 * UnparsedResultIQ.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class DiscoverInfoProvider implements ProviderManager.IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new PacketParserUtils.UnparsedResultIQ(PacketParserUtils.readText(parser));
	}
}
