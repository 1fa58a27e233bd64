/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.provider.ProviderManager,
 * with its IQProvider and PacketExtensionProvider interfaces nested here), written from the app's calls:
 * the parsers of iq children and stanza extensions, looked up by element name and namespace.
 */
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

public class ProviderManager {

	/** Parses the child element of an iq; the parser stands on its start tag and is left on its end tag. */
	public interface IQProvider {
		IQ parseIQ(XmlPullParser parser) throws Exception;
	}

	/** Parses an extension element; the parser stands on its start tag and is left on its end tag. */
	public interface PacketExtensionProvider {
		PacketExtension parseExtension(XmlPullParser parser) throws Exception;
	}

	private static final ProviderManager instance = new ProviderManager();

	private final Map<String, Object> iqProviders = new ConcurrentHashMap<String, Object>();
	private final Map<String, Object> extensionProviders = new ConcurrentHashMap<String, Object>();

	public static ProviderManager getInstance() {
		return instance;
	}

	public void addIQProvider(String elementName, String namespace, Object provider) {
		// Any object is kept; Smack rejects one that is neither an IQProvider nor an IQ class, and
		// here a wrong one fails only later, with ClassCastException at lookup.
		iqProviders.put(elementName + "#" + namespace, provider);
	}

	public void addExtensionProvider(String elementName, String namespace, Object provider) {
		extensionProviders.put(elementName + "#" + namespace, provider);
	}

	public IQProvider getIQProvider(String elementName, String namespace) {
		return (IQProvider) iqProviders.get(elementName + "#" + namespace);
	}

	public PacketExtensionProvider getExtensionProvider(String elementName, String namespace) {
		return (PacketExtensionProvider) extensionProviders.get(elementName + "#" + namespace);
	}
}
