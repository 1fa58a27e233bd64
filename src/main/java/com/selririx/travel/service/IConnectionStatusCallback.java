/*
 * Receives MainService's connection state code and a reason string.
 */
package com.selririx.travel.service;

public interface IConnectionStatusCallback
{
	  public void connectionStatusChanged(int connectedState, String reason);
}
