/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.ServiceDiscoveryManager),
 * written from the app's calls: only the patched build's getUniqueId, which asks the room service for a
 * unique room name (XEP-0045 <unique xmlns="http://jabber.org/protocol/muc#unique"/>).
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;

public class ServiceDiscoveryManager {

	private final XMPPConnection connection;

	private ServiceDiscoveryManager(XMPPConnection connection) {
		this.connection = connection;
	}

	public static ServiceDiscoveryManager getInstanceFor(XMPPConnection connection) {
		// A new object each call; Smack keeps one instance per connection.
		return new ServiceDiscoveryManager(connection);
	}

	/** The answer's getChildElementXML() is the room node (the text of <unique>). */
	public PacketParserUtils.UnparsedResultIQ getUniqueId(String service) throws XMPPException {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<unique xmlns=\"http://jabber.org/protocol/muc#unique\"/>";
			}
		};
		iq.setTo(service);
		return (PacketParserUtils.UnparsedResultIQ) connection.request(iq);
	}
}
