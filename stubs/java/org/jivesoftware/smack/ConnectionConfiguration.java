/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.ConnectionConfiguration),
 * written from the app's calls. This stand-in speaks plain XMPP with non-SASL (jabber:iq:auth) login over
 * the socket, without TLS, compression or automatic reconnection (MainService reconnects by itself); the
 * settings for those are taken and have no effect.
 */
package org.jivesoftware.smack;

public class ConnectionConfiguration {

	public enum SecurityMode {
		/**
		 * Only required exists here; Smack's SecurityMode also has enabled and disabled.
		 */
		required
	}

	private final String host;
	private final int port;
	private final String serviceName;

	public ConnectionConfiguration(String host, int port, String serviceName) {
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setSASLAuthenticationEnabled(boolean enabled) {
	}

	public void setReconnectionAllowed(boolean allowed) {
	}

	public void setSendPresence(boolean sendPresence) {
	}

	public void setCompressionEnabled(boolean enabled) {
	}

	public void setTruststorePath(String path) {
	}

	public void setTruststorePassword(String password) {
	}

	public void setTruststoreType(String type) {
	}

	public void setSecurityMode(SecurityMode mode) {
	}
}
