/*
 * Parses a group-detail reply into a MyGroupsObj, or returns the server's "msg" text when that key
 * is present, so callers must check for a String before casting the result. Group fields come from
 * the nested "groupInfo" object. Each field is copied only when its key exists, so absent ones
 * keep whatever MyGroupsObj starts with. An optional "membersList" array becomes a list of Friend
 * entries holding nickname, user id and both head images.
 */
package com.selririx.travel.parser;

import com.selririx.travel.model.MyGroupsObj;
import com.selririx.travel.vo.Friend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的群聊信息
 * 
 */
public class MyGroupInfoListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		
		// Malformed text throws JSONException here, before either branch runs.
		JSONObject json = new JSONObject(jsonStr);
		// Both branches assign this, so null is returned only if an exception never escapes and
		// neither branch runs, which cannot happen.
		Object object =null;
		
		if (!json.has("msg")) {
					// A reply without "msg" must carry a "groupInfo" object, or getJSONObject
					// throws JSONException instead of yielding an empty result.
					JSONObject GroupInfoJsonObj = json.getJSONObject("groupInfo");
					MyGroupsObj obj = new MyGroupsObj();
					object=obj;
					// Counts and ids are all read through getString, so every setter here receives
					// a String value.
					if (GroupInfoJsonObj.has("adminCount")) {
						obj.setAdminCount(GroupInfoJsonObj.getString("adminCount"));
					}
					if (GroupInfoJsonObj.has("memberCreateUserId")) {
						obj.setMemberCreateUserId(GroupInfoJsonObj.getString("memberCreateUserId"));
					}
					if (GroupInfoJsonObj.has("memberCreateNickName"))
					{
						obj.setMemberCreateNickName(GroupInfoJsonObj.getString("memberCreateNickName"));
					}
					if (GroupInfoJsonObj.has("memberCreateHeadImg"))
					{
						obj.setMemberCreateHeadImg(GroupInfoJsonObj.getString("memberCreateHeadImg"));
					}
					if (GroupInfoJsonObj.has("count"))
					{
						obj.setCount(GroupInfoJsonObj.getString("count"));
					}
					if (GroupInfoJsonObj.has("groupTitle"))
					{
						obj.setGroupTitle(GroupInfoJsonObj.getString("groupTitle"));
					}
					if (GroupInfoJsonObj.has("createTime"))
					{
						obj.setCreateTime(GroupInfoJsonObj.getString("createTime"));
					}
					if (GroupInfoJsonObj.has("groupDes"))
					{
						obj.setGroupDes(GroupInfoJsonObj.getString("groupDes"));
					}
					if (GroupInfoJsonObj.has("groupNode"))
					{
						obj.setGroupNode(GroupInfoJsonObj.getString("groupNode"));
					}
					if (GroupInfoJsonObj.has("groupId"))
					{
						obj.setGroupId(GroupInfoJsonObj.getString("groupId"));
					}
					if (GroupInfoJsonObj.has("groupNotice"))
					{
						obj.setGroupNotice(GroupInfoJsonObj.getString("groupNotice"));
					}
					if (GroupInfoJsonObj.has("groupActor"))
					{
						obj.setGroupActor(GroupInfoJsonObj.getString("groupActor"));
					}
					if (GroupInfoJsonObj.has("headImg"))
					{
						obj.setHeadImg(GroupInfoJsonObj.getString("headImg"));
					}
					if (GroupInfoJsonObj.has("orientHeadImg"))
					{
						obj.setOrientHeadImg(GroupInfoJsonObj.getString("orientHeadImg"));
					}
					// When this key is absent the members list is never set, which is different
					// from an empty array; an empty array sets an empty list.
					if (GroupInfoJsonObj.has("membersList")) {
						JSONArray membersArray = GroupInfoJsonObj.getJSONArray("membersList");
						ArrayList<Friend> membersList = new ArrayList<Friend>();
							// Members keep the array's order. An entry missing some of the four
							// keys is still added, with those fields left unset.
							for (int j = 0; j < membersArray.length(); j++) {
								JSONObject jsonObj = membersArray.getJSONObject(j);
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
								membersList.add(memberItem);
							}
		
						obj.setMembersList(membersList);
					}		
		}else {
			object = json.getString("msg");
			
		}
		return object;
	}

}
