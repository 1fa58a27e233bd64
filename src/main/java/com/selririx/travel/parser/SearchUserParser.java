/*
 * Turns the "userList" value of a search reply into SearchUser entries with fastjson. If the reply
 * carries "msg", that string is returned instead.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.SearchUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户搜索用户信息
 *
 */
public class SearchUserParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        Object object;

        if (!json.has("msg")) {
            // When "msg" is absent this key must exist, or getString throws JSONException.
            String userList = json.getString("userList");
            object = JSON.parseArray(userList, SearchUser.class);
        } else {
            object = json.getString("msg");
        }
        return object;
    }

}
