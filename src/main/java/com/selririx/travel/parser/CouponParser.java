/*
 * Maps a coupon response onto Coupon by running fastjson over the whole body, or returns the msg
 * string when the top-level object has a msg key; either comes back as Object.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.Coupon;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends BaseParser<Object> {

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
					Coupon.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
