/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.packet.PacketExtension),
 * written from the app's calls: a child element carried by a stanza.
 */
package org.jivesoftware.smack.packet;

public interface PacketExtension {

	String getElementName();

	String getNamespace();

	String toXML();
}
