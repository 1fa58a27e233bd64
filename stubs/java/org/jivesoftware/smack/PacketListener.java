/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.PacketListener),
 * written from the app's calls: gets the incoming packets its filter accepts, on the connection's
 * listener thread.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {

	void processPacket(Packet packet);
}
