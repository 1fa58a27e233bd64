/*
 * Returns a MyAccountInfo mapped from the full response by fastjson, or the msg string when the
 * top-level object has msg; either arrives as Object.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.MyAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountParser extends BaseParser<Object> {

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
			result = JSON.parseObject(json, MyAccountInfo.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
