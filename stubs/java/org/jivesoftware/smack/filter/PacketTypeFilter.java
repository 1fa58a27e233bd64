/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.filter.PacketTypeFilter),
 * written from the app's calls: accepts packets of one class.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketTypeFilter implements PacketFilter {

	private final Class<? extends Packet> packetType;

	public PacketTypeFilter(Class<? extends Packet> packetType) {
		this.packetType = packetType;
	}

	public boolean accept(Packet packet) {
		return packetType.isInstance(packet);
	}
}
