/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.ConnectionListener),
 * written from the app's calls: told when the connection closes, normally or on an error (a stream error
 * comes as an XMPPException with the message "stream:error (<condition>)", e.g. "stream:error (conflict)").
 * This stand-in does not reconnect by itself, so the reconnection methods are never called.
 */
package org.jivesoftware.smack;

public interface ConnectionListener {

	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionFailed(Exception e);

	void reconnectionSuccessful();
}
