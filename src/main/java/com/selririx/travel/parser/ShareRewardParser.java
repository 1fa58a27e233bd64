/*
 * Binds the entire reply to ShareRewardSum with fastjson, unless a "msg" key is present, in which
 * case that message string is the result.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.ShareRewardSum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分享奖励汇总
 *
 */
public class ShareRewardParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			ShareRewardSum rewardSum = JSON.parseObject(jsonStr, ShareRewardSum.class);
			object = rewardSum;
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
