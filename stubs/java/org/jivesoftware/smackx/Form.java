/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.Form),
 * written from the app's calls: a data form (jabber:x:data) of type submit whose fields get answers.
 */
package org.jivesoftware.smackx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.PacketParserUtils;

public class Form {

	private final String type;
	private final Map<String, String> answers = new LinkedHashMap<String, String>();

	public Form(String type) {
		this.type = type;
	}

	public void addField(String variable) {
		answers.put(variable, null);
	}

	public void setAnswer(String variable, String value) {
		if (!answers.containsKey(variable)) {
			throw new IllegalArgumentException("Field not found for the specified variable name.");
		}
		// Smack throws if the form isn't of type submit or the field isn't of a String type; no
		// check here.
		answers.put(variable, value);
	}

	/** The form as <x xmlns="jabber:x:data">, each field with its answer as <value>. */
	public String toXML() {
		StringBuilder buf = new StringBuilder("<x xmlns=\"jabber:x:data\" type=\"" + type + "\">");
		for (Map.Entry<String, String> e : answers.entrySet()) {
			buf.append("<field var=\"").append(PacketParserUtils.escape(e.getKey())).append("\">");
			if (e.getValue() != null) {
				buf.append("<value>").append(PacketParserUtils.escape(e.getValue())).append("</value>");
			}
			buf.append("</field>");
		}
		return buf.append("</x>").toString();
	}
}
