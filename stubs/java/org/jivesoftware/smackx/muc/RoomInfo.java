/*
 * Stand-in for the patched Smack 3.x the app was built against (org.jivesoftware.smackx.muc.RoomInfo),
 * written from the app's calls: only the patched build's getDefaultForm, the room configuration form
 * with the fields SmackImpl.createRoom answers.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smackx.Form;

public class RoomInfo {

	public static Form getDefaultForm() {
		Form form = new Form("submit");
		form.addField("muc#roomconfig_roomname");
		form.addField("muc#roomconfig_roomdesc");
		form.addField("muc#roomconfig_roomimg");
		form.addField("muc#roomconfig_roomtype");
		form.addField("muc#roomconfig_roomclassifyid");
		form.addField("muc#roomconfig_jids");
		form.addField("muc#roomconfig_businessType");
		form.addField("muc#roomconfig_coachJid");
		form.addField("muc#roomconfig_lbs");
		return form;
	}
}
