/*
 * Binds the whole reply to a SendStatus bean with fastjson. A reply with a "msg" key returns that
 * text instead, so callers branch on the result's type.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.SendStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取发送信息
 * 
 */
public class SendStatusParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			SendStatus sendInfo = JSON.parseObject(jsonStr, SendStatus.class);
			object = sendInfo;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
