/*
 * Extracts the nested "refundInfo" object and binds it to RefundInfo with fastjson, or returns the
 * "msg" text when present.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.RefundInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取退款信息
 * 
 */
public class RefundParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			// Required when there is no "msg"; the object is serialized back to text because
			// fastjson parses from a string.
			JSONObject refundInfoObj = json.getJSONObject("refundInfo");
			RefundInfo refundinfo = JSON.parseObject(refundInfoObj.toString(),RefundInfo.class);
			object = refundinfo;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
