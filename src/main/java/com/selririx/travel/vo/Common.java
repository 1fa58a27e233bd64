/*
 * Holds only the reply's ack, kept as a String, so a success check compares it with "200" as text.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 通用应答JavaBean
 */
public class Common implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ack;// 200 成功

	public Common() {
	}

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}
}
