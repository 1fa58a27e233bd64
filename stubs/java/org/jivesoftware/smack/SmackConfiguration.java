/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.SmackConfiguration),
 * written from the app's calls.
 */
package org.jivesoftware.smack;

public class SmackConfiguration {

	private static int packetReplyTimeout = 5000;

	public static int getPacketReplyTimeout() {
		return packetReplyTimeout;
	}

	public static void setPacketReplyTimeout(int timeout) {
		packetReplyTimeout = timeout;
	}

	/** The patched build's keep-alive ping; the app sets 0 (off) and pings by itself, and this stand-in has none. */
	public static void setDefaultPingInterval(int seconds) {
	}
}
