/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.XMPPException),
 * written from the app's calls.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

public class XMPPException extends Exception {

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable wrappedThrowable) {
		super(message, wrappedThrowable);
	}

	/**
	 * Keeps only its text; Smack keeps the XMPPError.
	 */
	public XMPPException(XMPPError error) {
		super(error.toString());
	}

	public Throwable getWrappedThrowable() {
		return getCause();
	}
}
