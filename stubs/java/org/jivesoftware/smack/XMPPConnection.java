/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smack.XMPPConnection),
 * written from the app's calls. Real XMPP over a TCP socket to host:port of the configuration: opens the
 * stream, logs in with non-SASL jabber:iq:auth (user id, password, resource), writes stanzas on a writer
 * thread, and a reader thread parses the incoming stanzas with the XmlPullParser of the platform and hands
 * them to the collectors and (on a listener thread) to the listeners whose filters accept them.
 * A stream error closes the connection and reaches connectionClosedOnError as "stream:error (<condition>)".
 */
package org.jivesoftware.smack;

import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMPPConnection {

	private final ConnectionConfiguration config;
	private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
	private final Map<PacketListener, PacketFilter> listeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private Socket socket;
	private Writer writer;
	private ExecutorService writerExecutor;
	private ExecutorService listenerExecutor;
	private volatile boolean connected;
	private volatile boolean authenticated;
	private volatile boolean done;

	public XMPPConnection(ConnectionConfiguration config) {
		this.config = config;
	}

	public void connect() throws XMPPException {
		final XmlPullParser parser;
		try {
			socket = new Socket(config.getHost(), config.getPort());
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			throw new XMPPException("XMPPError connecting to " + config.getHost() + ":" + config.getPort() + ".", e);
		}
		done = false;
		writerExecutor = Executors.newSingleThreadExecutor(daemon("Smack Packet Writer"));
		listenerExecutor = Executors.newSingleThreadExecutor(daemon("Smack Listener Processor"));
		final Socket readerSocket = socket;
		final CountDownLatch features = new CountDownLatch(1);
		daemon("Smack Packet Reader").newThread(new Runnable() {
			public void run() {
				readPackets(parser, readerSocket, features);
			}
		}).start();
		write("<stream:stream to=\"" + PacketParserUtils.escape(config.getServiceName())
				+ "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
		try {
			if (!features.await(SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS)) {
				shutdown();
				throw new XMPPException("Connection failed. No response from server.");
			}
		} catch (InterruptedException e) {
			shutdown();
			throw new XMPPException("Connection failed.", e);
		}
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/** Non-SASL login (jabber:iq:auth): asks for the fields, then sends user name, password and resource. */
	public void login(String username, String password, String resource) throws XMPPException {
		// Smack's login also throws IllegalStateException when the connection is already
		// authenticated; here a second call runs the auth exchange again.
		if (!connected) {
			throw new IllegalStateException("Not connected to server.");
		}
		String user = "<username>" + PacketParserUtils.escape(username) + "</username>";
		request(authQuery(IQ.Type.GET, user));
		request(authQuery(IQ.Type.SET, user + "<password>" + PacketParserUtils.escape(password) + "</password>"
				+ (resource != null ? "<resource>" + PacketParserUtils.escape(resource) + "</resource>" : "")));
		// Smack's login then sends an available presence when the configuration asks for one. Here
		// no presence is sent, whatever setSendPresence was given, so any presence must come from
		// the app itself.
		authenticated = true;
	}

	private IQ authQuery(IQ.Type type, final String fields) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"jabber:iq:auth\">" + fields + "</query>";
			}
		};
		iq.setType(type);
		iq.setTo(config.getServiceName());
		return iq;
	}

	/**
	 * Sends an iq and waits (packet reply timeout) for its answer; no answer or an error answer throws.
	 * Used by this stand-in's login and smackx classes.
	 */
	public IQ request(IQ iq) throws XMPPException {
		PacketCollector collector = createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		sendPacket(iq);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No response from the server.");
		} else if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
		return result;
	}

	public void sendPacket(Packet packet) {
		if (!connected) {
			throw new IllegalStateException("Not connected to server.");
		}
		write(packet.toXML());
	}

	public void disconnect() {
		if (!connected) {
			return;
		}
		write(new Presence(Presence.Type.unavailable).toXML() + "</stream:stream>");
		shutdown();
		for (ConnectionListener listener : connectionListeners) {
			listener.connectionClosed();
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		// A null filter throws NullPointerException here, because ConcurrentHashMap takes no null
		// values. Smack treats a null filter as one that passes every packet.
		listeners.put(listener, filter);
	}

	public void removePacketListener(PacketListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public PacketCollector createPacketCollector(PacketFilter filter) {
		PacketCollector collector = new PacketCollector(this, filter);
		collectors.add(collector);
		return collector;
	}

	void removePacketCollector(PacketCollector collector) {
		collectors.remove(collector);
	}

	private void write(final String xml) {
		final Writer out = writer;
		writerExecutor.execute(new Runnable() {
			public void run() {
				try {
					out.write(xml);
					out.flush();
				} catch (Exception e) {
					// the reader finds the broken connection
				}
			}
		});
	}

	private void readPackets(XmlPullParser parser, Socket readerSocket, CountDownLatch features) {
		try {
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("message".equals(name)) {
						processPacket(PacketParserUtils.parseMessage(parser));
					} else if ("presence".equals(name)) {
						processPacket(PacketParserUtils.parsePresence(parser));
					} else if ("iq".equals(name)) {
						processPacket(PacketParserUtils.parseIQ(parser));
					} else if ("features".equals(name)) {
						PacketParserUtils.readText(parser);
						features.countDown();
					} else if ("error".equals(name)) {
						throw new XMPPException("stream:error ("
								+ PacketParserUtils.parseError(parser).getCondition() + ")");
					}
				} else if (event == XmlPullParser.END_TAG && "stream".equals(parser.getName())
						|| event == XmlPullParser.END_DOCUMENT) {
					if (readerSocket == socket && !done) {
						disconnect();
					}
					return;
				}
			}
		} catch (Exception e) {
			if (readerSocket == socket && !done) {
				shutdown();
				e.printStackTrace();
				for (ConnectionListener listener : connectionListeners) {
					listener.connectionClosedOnError(e);
				}
			}
		}
	}

	private void processPacket(final Packet packet) {
		for (PacketCollector collector : collectors) {
			collector.processPacket(packet);
		}
		listenerExecutor.execute(new Runnable() {
			public void run() {
				for (Map.Entry<PacketListener, PacketFilter> entry : listeners.entrySet()) {
					if (entry.getValue().accept(packet)) {
						entry.getKey().processPacket(packet);
					}
				}
			}
		});
	}

	private void shutdown() {
		done = true;
		connected = false;
		authenticated = false;
		writerExecutor.shutdown();
		try {
			writerExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS);
			socket.close();
		} catch (Exception e) {
			// already closed
		}
		listenerExecutor.shutdown();
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
