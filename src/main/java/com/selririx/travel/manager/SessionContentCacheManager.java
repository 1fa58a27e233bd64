/*
 * Saves and reads one string per conversation through PreferenceUtil, using name as the store and
 * Context.MODE_PRIVATE, under a key built from the circle, sender and receiver ids. For the IM
 * name the circle id is dropped before the key is built, so a save and a read must pass the same
 * name to reach the same key.
 */
package com.selririx.travel.manager;

import android.content.Context;

import com.selririx.travel.utils.PreferenceUtil;

public class SessionContentCacheManager {

	public static final String COMMENT = "COMMENT_SESSION";
	public static final String IM = "IM_SESSION";

	public static void saveSession(Context mContext, String name,
			String circleId, String fromId, String toId, String content) {
		// IM sessions are not scoped by circle
		if (IM.equals(name)) {
			circleId = null;
		}

		PreferenceUtil.setPrefString(mContext, name, Context.MODE_PRIVATE,
				compoundKey(circleId, fromId, toId), content);
	}

	public static String getSessionContent(Context mContext, String name,
			String circleId, String fromId, String toId) {
		if (IM.equals(name)) {
			circleId = null;
		}

		// Returns "" when nothing is stored under the key.
		return PreferenceUtil.getPrefString(mContext, name, Context.MODE_PRIVATE,
				compoundKey(circleId, fromId, toId), "");
	}

	public static final String EXPTION = "使用name字段不在改工具类里头的异常";

	/**
	 * Returns null when fromId or toId is null or empty. Otherwise it joins the ids with
	 * underscores: ("c1","a","b") gives "c1_a_b" and (null,"a","b") gives "a_b".
	 */
	public static String compoundKey(String circleId, String fromId,
			String toId) {
		if ((fromId != null) && !fromId.equals("")) {
			if ((toId != null) && !toId.equals("")) {
				if (circleId == null) {
					return fromId + "_" + toId;
				} else {
					return circleId + "_" + fromId + "_" + toId;
				}
			}

		} else {
			return null;
		}
		
		return null;

	}

}
