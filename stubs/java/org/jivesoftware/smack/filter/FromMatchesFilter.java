/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.filter.FromMatchesFilter),
 * written from the app's calls: accepts packets from an address; an address without resource matches every resource of it.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class FromMatchesFilter implements PacketFilter {

	private final String address;

	public FromMatchesFilter(String address) {
		this.address = address.toLowerCase();
	}

	public boolean accept(Packet packet) {
		if (packet.getFrom() == null) {
			return false;
		}
		String from = packet.getFrom().toLowerCase();
		if (address.indexOf('/') < 0) {
			from = from.split("/")[0];
		}
		return address.equals(from);
	}
}
