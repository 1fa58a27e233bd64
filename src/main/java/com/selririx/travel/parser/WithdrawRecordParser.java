/*
 * Binds the "List" value of a reply to WithdrawRecord entries with fastjson. When the reply has a
 * "msg" key, that string is returned instead.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.WithdrawRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取提现信息
 * 
 */
public class WithdrawRecordParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			// The key is the capitalised "List"; it is required whenever "msg" is absent.
			String list=json.getString("List");
			object = JSON.parseArray(list, WithdrawRecord.class);
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
