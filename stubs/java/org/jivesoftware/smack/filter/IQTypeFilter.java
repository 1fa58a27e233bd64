/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.filter.IQTypeFilter),
 * written from the app's calls: accepts iqs of one type.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class IQTypeFilter implements PacketFilter {

	private final IQ.Type type;

	public IQTypeFilter(IQ.Type type) {
		this.type = type;
	}

	public boolean accept(Packet packet) {
		return packet instanceof IQ && ((IQ) packet).getType() == type;
	}
}
