/*
 * Parses a friend list response: each Friend from friendConversationList gets its nickname pinyin,
 * upper-cased, as its sort letters, and the friends are returned in their original order in a new
 * ArrayList. A msg key instead returns that string, and a missing friendConversationList throws
 * JSONException.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.vo.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：tigim   
 * 类名称：FriendsListParser    
 * 类描述：   好友列表解析类
 * </pre>
 */
public class FriendsListParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * <p>
	 * Description:(解析好友列表数据)
	 * </p>
	 * 
	 * @throws JSONException  
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)  
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Object result = null;
		if (!obj.has("msg")) {
			String friendsJSON = obj
					.getString("friendConversationList");
			List<Friend> conversationList = JSON
					.parseArray(friendsJSON, Friend.class);
			List<Friend> friendList = new ArrayList<Friend>();
			for (Friend c : conversationList) {
				// 以昵称拼音作为排序字母
				String pinyin = CommUtil.getPingYin(c
						.getNickName());
				// Upper-casing is skipped when no pinyin comes back, so such a friend carries a
				// null sort key; otherwise a pinyin of abc is stored as ABC.
				if (pinyin != null) {
					pinyin = pinyin.toUpperCase();
				}
				c.setSortLetters(pinyin);
				friendList.add(c);
			}
			result = friendList;
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
