/*
 * Reads the "requestList" value of a reply and binds it to NewFriend entries with fastjson. A
 * reply carrying "msg" yields that string instead.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.NewFriend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新的朋友列表
 * 
 */
public class NewFriendsParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {

		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {

			String requestListJson = json.getString("requestList");
			List<NewFriend> newFriendsList = JSON.parseArray(requestListJson, NewFriend.class);
			// The cast requires fastjson's list to be an ArrayList at runtime; any other List type
			// would throw ClassCastException here.
			object = (ArrayList<NewFriend>) newFriendsList;

		} else {

			object = json.getString("msg");

		}
		return object;
	}

}
