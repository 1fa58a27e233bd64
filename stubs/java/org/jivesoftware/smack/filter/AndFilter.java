/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.filter.AndFilter),
 * written from the app's calls: accepts a packet that every one of its filters accepts.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class AndFilter implements PacketFilter {

	private final PacketFilter[] filters;

	public AndFilter(PacketFilter... filters) {
		// Unlike Smack, null filters aren't rejected with IllegalArgumentException.
		this.filters = filters;
	}

	public boolean accept(Packet packet) {
		for (PacketFilter filter : filters) {
			if (!filter.accept(packet)) {
				return false;
			}
		}
		return true;
	}
}
