/*
 * Binds the whole reply to a User with fastjson, unless a "msg" key is present, in which case that
 * string is returned.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 * 
 */
public class UserParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			User user = JSON.parseObject(jsonStr, User.class);
			object = user;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
