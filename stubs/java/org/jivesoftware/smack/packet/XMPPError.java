/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.packet.XMPPError),
 * written from the app's calls: the error of a stanza, read from its <error code=".."> child.
 */
package org.jivesoftware.smack.packet;

public class XMPPError {

	private final int code;
	private final String condition;

	public XMPPError(int code, String condition) {
		this.code = code;
		this.condition = condition;
	}

	public int getCode() {
		return code;
	}

	public String getCondition() {
		return condition;
	}

	@Override
	public String toString() {
		// A null condition shows as null; Smack omits it.
		return condition + "(" + code + ")";
	}
}
