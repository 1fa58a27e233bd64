/*
 * Carries an invite reply as an ack string, an int earn rate and a note string; nothing here
 * checks the rate's range or splits the note.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 邀请信息JavaBean
 */
public class InviteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ack;
	private int earnRate;// 收益率0－100
	private String inviteNote;// 邀请说明，多条采用\r\n分隔

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public int getEarnRate() {
		return earnRate;
	}

	public void setEarnRate(int earnRate) {
		this.earnRate = earnRate;
	}

	public String getInviteNote() {
		return inviteNote;
	}

	public void setInviteNote(String inviteNote) {
		this.inviteNote = inviteNote;
	}

}
