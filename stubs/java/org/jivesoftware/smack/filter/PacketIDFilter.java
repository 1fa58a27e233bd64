/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.filter.PacketIDFilter),
 * written from the app's calls: accepts packets with one id (the answer to a request).
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketIDFilter implements PacketFilter {

	private final String packetID;

	public PacketIDFilter(String packetID) {
		// A null id isn't rejected, unlike Smack's IllegalArgumentException.
		this.packetID = packetID;
	}

	public boolean accept(Packet packet) {
		return packetID.equals(packet.getPacketID());
	}
}
