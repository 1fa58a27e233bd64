/*
 * Builds a Userimg_vo from a reply that holds an image array under "List", a "SysTime" value and
 * an optional "backGroupImg", or returns the "msg" text when present.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.UserImg;
import com.selririx.travel.vo.Userimg_vo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的图片,图片主要分为背景图和消息图片
 * 
 */
public class UserImgParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		
		JSONObject json = new JSONObject(jsonStr);
		Object object;
		
		if (!json.has("msg")) {
			
			// Keys are capitalised exactly as written. "List" and "SysTime" are both required
			// here, and a missing one throws before any Userimg_vo is created.
			String jsoa = json.getString("List");
			List<UserImg> list = JSON.parseArray(jsoa, UserImg.class);
			String sysTime = json.getString("SysTime");
			Userimg_vo userimg_vo = new Userimg_vo();
			object = userimg_vo;
			userimg_vo.setSysTime(sysTime);
			userimg_vo.setList(list);

			// Optional; when absent, the background image stays at whatever Userimg_vo starts
			// with.
			if (json.has("backGroupImg")) {
				userimg_vo.setBackGroupImg(json.getString("backGroupImg"));
			}

		} else {
			object = json.getString("msg");
		}
		return object;
	}
}
