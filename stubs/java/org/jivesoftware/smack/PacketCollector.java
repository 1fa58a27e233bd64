/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.PacketCollector),
 * written from the app's calls: queues the incoming packets its filter accepts until they are taken.
 */
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class PacketCollector {

	private final XMPPConnection connection;
	private final PacketFilter filter;
	/**
	 * The queue is unbounded here; Smack's collector holds at most a fixed number of packets and
	 * drops the oldest when full.
	 */
	private final LinkedBlockingQueue<Packet> results = new LinkedBlockingQueue<Packet>();

	PacketCollector(XMPPConnection connection, PacketFilter filter) {
		this.connection = connection;
		this.filter = filter;
	}

	/** The next packet, waiting at most timeout ms; null if none came. */
	public Packet nextResult(long timeout) {
		try {
			return results.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void cancel() {
		connection.removePacketCollector(this);
	}

	void processPacket(Packet packet) {
		if (filter == null || filter.accept(packet)) {
			results.add(packet);
		}
	}
}
