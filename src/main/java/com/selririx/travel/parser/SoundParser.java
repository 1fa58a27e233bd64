/*
 * Binds the whole reply to a Sound object with fastjson, or returns the "msg" string when the
 * reply includes that key.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.Sound;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取语音信息
 * 
 */
public class SoundParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			Sound sound = JSON.parseObject(jsonStr, Sound.class);
			object = sound;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
