/*
 * Binds the whole reply to OrderStatusInfo with fastjson, or returns the "msg" string when the
 * reply has that key, so the result is one of two types.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.OrderStatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取下单信息
 * 
 */
public class OrderStatusParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		// Parsed only for the "msg" check; a malformed reply throws JSONException here.
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			OrderStatusInfo orderStatusInfo = JSON.parseObject(jsonStr, OrderStatusInfo.class);
			object = orderStatusInfo;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
