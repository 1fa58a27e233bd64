// Stand-in for the app's chat server (see ChatServer): the XML it reads and writes. An element with its
// attributes, text and children; Reader takes one from a client's stream at a time (the stream header, or a
// whole stanza). Enough XML for XMPP stanzas: tags, attributes, text and character references; an XML
// declaration (<?...?>) is skipped, namespaces are kept as the xmlns attributes they are written with.
package standin;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatXml {
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<>();
	final List<ChatXml> children = new ArrayList<>();
	final StringBuilder text = new StringBuilder();
	private boolean empty;

	ChatXml(String name) {
		this.name = name;
	}

	String attr(String key) {
		return attrs.get(key);
	}

	/** Sets an attribute; null removes it. */
	ChatXml set(String key, String value) {
		if (value == null) {
			attrs.remove(key);
		} else {
			attrs.put(key, value);
		}
		return this;
	}

	ChatXml add(ChatXml child) {
		children.add(child);
		return this;
	}

	ChatXml text(String s) {
		text.append(s);
		return this;
	}

	/** The first child with that name (and that xmlns unless null), or null. */
	ChatXml child(String childName, String xmlns) {
		for (ChatXml c : children) {
			if (c.name.equals(childName) && (xmlns == null || xmlns.equals(c.attr("xmlns")))) {
				return c;
			}
		}
		return null;
	}

	String childText(String childName) {
		ChatXml c = child(childName, null);
		return c == null ? null : c.text.toString();
	}

	/** The element with its own attributes (the children are shared). */
	ChatXml copy() {
		ChatXml c = new ChatXml(name);
		c.attrs.putAll(attrs);
		c.children.addAll(children);
		c.text.append(text);
		return c;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (text.length() == 0 && children.isEmpty()) {
			return b.append("/>").toString();
		}
		b.append('>').append(escape(text.toString()));
		for (ChatXml c : children) {
			b.append(c);
		}
		return b.append("</").append(name).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	static final class Reader {
		private final java.io.Reader in;

		Reader(InputStream in) {
			this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		}

		/**
		 * The next element at stream level: the stream header (named "stream:stream", its content not read),
		 * a whole stanza, or null when the stream ends.
		 */
		ChatXml next() throws IOException {
			while (true) {
				int c = in.read();
				if (c == -1) {
					return null;
				}
				if (c != '<') {
					continue;
				}
				c = read();
				if (c == '?' || c == '!') {
					skipTo('>');
					continue;
				}
				if (c == '/') {
					skipTo('>');
					return null;
				}
				ChatXml e = readTag(c);
				if (!e.empty && !e.name.equals("stream:stream")) {
					readContent(e);
				}
				return e;
			}
		}

		private void readContent(ChatXml e) throws IOException {
			while (true) {
				int c = read();
				if (c == '<') {
					c = read();
					if (c == '/') {
						skipTo('>');
						return;
					} else if (c == '?' || c == '!') {
						skipTo('>');
					} else {
						ChatXml child = readTag(c);
						if (!child.empty) {
							readContent(child);
						}
						e.children.add(child);
					}
				} else if (c == '&') {
					e.text.append(entity());
				} else {
					e.text.append((char) c);
				}
			}
		}

		/** Reads a start tag from its name's first character c to its '>'. */
		private ChatXml readTag(int c) throws IOException {
			StringBuilder name = new StringBuilder();
			while (!Character.isWhitespace(c) && c != '/' && c != '>') {
				name.append((char) c);
				c = read();
			}
			ChatXml e = new ChatXml(name.toString());
			while (true) {
				while (Character.isWhitespace(c)) {
					c = read();
				}
				if (c == '>') {
					return e;
				}
				if (c == '/') {
					skipTo('>');
					e.empty = true;
					return e;
				}
				StringBuilder key = new StringBuilder();
				while (c != '=' && !Character.isWhitespace(c)) {
					key.append((char) c);
					c = read();
				}
				while (c != '"' && c != '\'') {
					c = read();
				}
				int quote = c;
				StringBuilder value = new StringBuilder();
				while ((c = read()) != quote) {
					value.append(c == '&' ? entity() : String.valueOf((char) c));
				}
				e.attrs.put(key.toString(), value.toString());
				c = read();
			}
		}

		/** Reads a reference after its '&'. */
		private String entity() throws IOException {
			StringBuilder b = new StringBuilder();
			int c;
			while ((c = read()) != ';') {
				b.append((char) c);
			}
			String r = b.toString();
			switch (r) {
			case "lt": return "<";
			case "gt": return ">";
			case "amp": return "&";
			case "quot": return "\"";
			case "apos": return "'";
			default:
				int code = r.startsWith("#x") ? Integer.parseInt(r.substring(2), 16) : Integer.parseInt(r.substring(1));
				return new String(Character.toChars(code));
			}
		}

		private void skipTo(int end) throws IOException {
			while (read() != end) {
				// skipped
			}
		}

		private int read() throws IOException {
			int c = in.read();
			if (c == -1) {
				throw new EOFException();
			}
			return c;
		}
	}
}
