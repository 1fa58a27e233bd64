/*
 * Binds the nested "userInfo" value of a reply to a UserInfo bean with fastjson. A reply that has
 * a "msg" key returns that string instead.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户基本信息
 * 
 */
public class UserInfoParser extends BaseParser<Object> {

	@Override  
	public Object parseJSON(String jsonStr) throws JSONException {
		
		JSONObject json = new JSONObject(jsonStr);
		Object object;
		
		if (!json.has("msg")) {
			// This key must be present when "msg" is absent, or JSONException is thrown.
			String userinfoJson = json.getString("userInfo");
			UserInfo userInfo= JSON.parseObject(userinfoJson, UserInfo.class);
			object = userInfo;
		}else {
			object = json.getString("msg");
			
		}
		return object;
	}

}
