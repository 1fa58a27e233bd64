/*
 * Binds the "rewardList" value to ShareRewardDetail entries, or returns the "msg" text when the
 * reply has one.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.ShareRewardDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分享奖励明细
 *
 */
public class RewardDetailParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			String rewardList = json.getString("rewardList");
			// The list fastjson creates is returned directly, not copied into another list.
			object = JSON.parseArray(rewardList, ShareRewardDetail.class);
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
