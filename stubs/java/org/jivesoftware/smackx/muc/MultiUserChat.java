/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.muc.MultiUserChat),
 * written from the app's calls. sendConfigurationForm sends the form to the room as an owner query
 * (<iq type="set" to="room"><query xmlns="http://jabber.org/protocol/muc#owner"><x xmlns="jabber:x:data"
 * type="submit">...</x></query></iq>); the server creates the room and answers from the room's jid, with
 * the notice text (e.g. "邀请了A、B加入群") inside the answer's query. That jid is returned and the notice
 * kept in noticecontent ("" when none).
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.Form;

public class MultiUserChat {

	private final XMPPConnection connection;
	private final String room;
	public String noticecontent;

	/**
	 * Only stores its arguments here; Smack's constructor also registers packet listeners and
	 * collectors for the room on the connection.
	 */
	public MultiUserChat(XMPPConnection connection, String room) {
		this.connection = connection;
		this.room = room;
	}

	public String sendConfigurationForm(final Form form) throws XMPPException {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"http://jabber.org/protocol/muc#owner\">" + form.toXML() + "</query>";
			}
		};
		iq.setTo(room);
		iq.setType(IQ.Type.SET);
		IQ answer = connection.request(iq);
		noticecontent = answer.getChildElementXML();
		return answer.getFrom();
	}
}
