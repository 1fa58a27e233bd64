/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.filter.PacketFilter),
 * written from the app's calls: decides which packets a listener or collector gets.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {

	boolean accept(Packet packet);
}
