/*
 * Contract for a messaging session: log in and out, send messages and pings, and report
 * authentication.
 */
package com.selririx.travel.smack;

import com.selririx.travel.exception.CustomException;

import org.jivesoftware.smack.packet.Message;

public interface Smack {
	public boolean login(String account,String password) throws CustomException;
	public boolean logout();
	public void sendMessage(Message message);
	public void sendServerPing();
	public boolean isAuthenticated();
}
