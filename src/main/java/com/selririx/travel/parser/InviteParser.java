/*
 * Returns an InviteInfo mapped from the full response by fastjson, or the msg string when that key
 * is present; text that is not a JSON object throws JSONException.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.InviteInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * 
	 * @throws JSONException  
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)  
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Object result = null;
		if (!obj.has("msg")) {
			result = JSON.parseObject(json,InviteInfo.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
