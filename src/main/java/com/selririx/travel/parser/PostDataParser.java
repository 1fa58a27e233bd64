/*
 * Binds the whole reply to a PostInfo with fastjson. If a "msg" key is present, that message text
 * is returned instead and no PostInfo is built.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.PostInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 PostInfo 信息
 *
 */
public class PostDataParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			PostInfo postInfo = JSON.parseObject(jsonStr, PostInfo.class);
			object = postInfo;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
