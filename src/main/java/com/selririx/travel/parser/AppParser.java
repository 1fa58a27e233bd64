/*
 * Returns the msg string when the top-level object has a msg key; otherwise fastjson maps the
 * whole body onto an App. Callers tell the two apart by the returned type, and text that is not a
 * JSON object throws JSONException.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.App;

import org.json.JSONException;
import org.json.JSONObject;

public class AppParser extends BaseParser<Object> {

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
			result = JSON.parseObject(json,
					App.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
