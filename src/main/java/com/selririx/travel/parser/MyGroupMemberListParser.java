/*
 * Builds one Friend list from a member-list reply, placing every "creatersList" entry before every
 * "membersList" entry, or returns the "msg" text when the server sends one. When there is no
 * "msg", both arrays are required, and a missing one makes getJSONArray throw. Each entry copies
 * only the nickname, user id and head-image keys it has.
 */
package com.selririx.travel.parser;

import com.selririx.travel.vo.Friend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群成员列表(创建者在前,成员在后)
 * 
 */
public class MyGroupMemberListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {

		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			ArrayList<Friend> friendsList = new ArrayList<Friend>();
			object = friendsList;
			// Creators are read first so they fill the front of the list. For example, two
			// creators and three members give creators indexes 0 to 1 and members 2 to 4.
			JSONArray creatersListJSONArray = json.getJSONArray("creatersList");
			for (int i = 0; i < creatersListJSONArray.length(); i++) {
				JSONObject jsonObj = creatersListJSONArray.getJSONObject(i);

				Friend memberItem = new Friend();
				if (jsonObj.has("nickName")) {
					memberItem.setNickName(jsonObj.getString("nickName"));
				}
				if (jsonObj.has("userId")) {
					memberItem.setUserId(jsonObj.getString("userId"));
				}
				if (jsonObj.has("headImg")) {
					memberItem.setHeadImg(jsonObj.getString("headImg"));
				}
				if (jsonObj.has("orientHeadImg")) {
					memberItem.setOrientHeadImg(jsonObj.getString("orientHeadImg"));
				}
				friendsList.add(memberItem);
			}

			// These entries are appended after the creators in their own array order. A user
			// present in both arrays appears twice, because nothing removes duplicates.
			JSONArray membersListJSONArray = json.getJSONArray("membersList");
			for (int i = 0; i < membersListJSONArray.length(); i++) {
				JSONObject jsonObj = membersListJSONArray.getJSONObject(i);
				Friend memberItem = new Friend();
				if (jsonObj.has("nickName")) {
					memberItem.setNickName(jsonObj.getString("nickName"));
				}
				if (jsonObj.has("userId")) {
					memberItem.setUserId(jsonObj.getString("userId"));
				}
				if (jsonObj.has("headImg")) {
					memberItem.setHeadImg(jsonObj.getString("headImg"));
				}
				if (jsonObj.has("orientHeadImg")) {
					memberItem.setOrientHeadImg(jsonObj.getString("orientHeadImg"));
				}
				friendsList.add(memberItem);
			}
		
		} else {
			object = json.getString("msg");
		}
		return object;
	}

}
