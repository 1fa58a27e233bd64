/*
 * Turns the "userList" value of a reply into User objects with fastjson, or returns the "msg" text
 * when the reply has that key.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户列表
 * 
 */
public class UserListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		
		JSONObject json = new JSONObject(jsonStr);
		Object object;
		
		if (!json.has("msg")) {
			String UserListListJson = json.getString("userList");
			List<User> UserList = JSON.parseArray(UserListListJson, User.class);
		    // Copies into a new ArrayList so the result is always an ArrayList in fastjson's
		    // order, whatever List type fastjson returned.
		    ArrayList<User> list = new ArrayList<User>();
		    object = list;
			for (User user : UserList) {
				list.add(user);
			}
		
		}else {
			object = json.getString("msg");
			
		}
		
		return object;
	}

}
