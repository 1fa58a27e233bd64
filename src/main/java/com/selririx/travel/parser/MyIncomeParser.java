/*
 * Binds the whole reply, not a nested key, to MyIncome with fastjson. A reply with a "msg" key
 * instead returns that message string.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.MyIncome;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的收入信息
 * 
 */
public class MyIncomeParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		// org.json is used here only to test for "msg"; the bean is built from the raw text.
		JSONObject json = new JSONObject(jsonStr);
		Object object;
		
		if (!json.has("msg")) {
			MyIncome myIncome = JSON.parseObject(jsonStr, MyIncome.class);
			object = myIncome;
		} else {
			object = json.getString("msg");
			
		}
		return object;
	}

}
