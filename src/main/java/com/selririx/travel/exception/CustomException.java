/*
 * A checked exception carrying a message and, optionally, the cause, for failures such as login.
 */
package com.selririx.travel.exception;

/**
 * 类名：CustomException
 * 功能：登录等操作失败时抛出的异常
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomException(String message) {
		super(message);
	}

	public CustomException(String message, Throwable cause) {
		super(message, cause);
	}
}
