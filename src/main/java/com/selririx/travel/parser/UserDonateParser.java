/*
 * Always returns a String: the raw reply when there is no "msg" key, otherwise the message, so
 * callers can tell the cases apart only by content.
 */
package com.selririx.travel.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析用户打赏返回结果,无 msg 时返回原始字符串
 * 
 */
public class UserDonateParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			object = jsonStr;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
