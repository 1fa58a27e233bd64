/*
 * Binds the nested "userInfo" value to UserOtherInfo with fastjson. A reply carrying "msg" returns
 * that message string instead of a bean.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.UserOtherInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取其他用户基本信息
 * 
 */
public class UserOtherParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		
		JSONObject json = new JSONObject(jsonStr);
		Object object;
		
		if (!json.has("msg")) {
			// Required when there is no "msg", or getString throws JSONException.
			String userinfoJson = json.getString("userInfo");
			UserOtherInfo otherUserInfo= JSON.parseObject(userinfoJson, UserOtherInfo.class);
			object = otherUserInfo;
		}else {
			object = json.getString("msg");
			
		}
		return object;
	}

}
