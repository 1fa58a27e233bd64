/*
 * Null-tolerant string checks: isEmpty counts whitespace-only text as empty, isNotEmpty negates
 * it, and doEmpty maps null to an empty string.
 */
package com.selririx.travel.utils;

/**
 * 类名：StringUtil
 * 功能：字符串判断
 */
public class StringUtil {

	/**
	 * null 或去掉空白后为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null 转为 ""
	 */
	public static String doEmpty(String str) {
		return str == null ? "" : str;
	}
}
