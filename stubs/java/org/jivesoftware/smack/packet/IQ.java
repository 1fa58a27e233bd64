/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.packet.IQ),
 * written from the app's calls: an <iq> stanza whose child element the subclass writes.
 */
package org.jivesoftware.smack.packet;

public abstract class IQ extends Packet {

	public enum Type {
		GET, SET, RESULT, ERROR;

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	private Type type = Type.GET;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** The child element of the iq as XML, or null for none. */
	public abstract String getChildElementXML();

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<iq");
		buf.append(getAttributesXML());
		appendAttribute(buf, "type", type.toString());
		buf.append(">");
		String child = getChildElementXML();
		if (child != null) {
			buf.append(child);
		}
		// Any error set on the iq is left out, unlike Smack, which writes it.
		return buf.append(getExtensionsXML()).append("</iq>").toString();
	}
}
