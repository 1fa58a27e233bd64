/*
 * Binds the "groupList" value of a reply to MyGroupsObj entries with fastjson, or returns the
 * "msg" text when that key is present.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.MyGroupsObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的群聊
 * 
 */
public class MyGroupsListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		
		JSONObject json = new JSONObject(jsonStr);
		Object object;
		
		if (!json.has("msg")) {
			String groupListJson = json.getString("groupList");
			List<MyGroupsObj> MyGroupsObjList = JSON.parseArray(groupListJson, MyGroupsObj.class);
		    ArrayList<MyGroupsObj> list = new ArrayList<MyGroupsObj>();
		    object = list;
			for (MyGroupsObj groupInfo : MyGroupsObjList) {
				// Copies each item's id into groupId, so code that reads groupId sees the same
				// field the group-detail parser fills from its own "groupId" key.
				groupInfo.setGroupId(groupInfo.getId());
				list.add(groupInfo);
			}
		
		}else {
			object = json.getString("msg");
			
		}
		
		return object;
	}

}
