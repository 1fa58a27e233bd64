package com.selririx.travel.service;

public abstract interface IConnectionStatusCallback
{
	  /**
	   * connectedState is one of MainService's DISCONNECTED, CONNECTED or CONNECTING; reason is
	   * empty on success.
	   */
	  public abstract void connectionStatusChanged(int connectedState, String reason);
}
