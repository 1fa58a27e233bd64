/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.ping.packet.Ping),
 * written from the app's calls: the XEP-0199 ping iq.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
