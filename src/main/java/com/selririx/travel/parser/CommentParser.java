/*
 * Parses a list response into destinations or comments, or returns the msg string when that key is
 * present; the result is a List of DestModel, a List of Comment, a String or null.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.DestModel;
import com.selririx.travel.vo.Comment;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * <pre>项目名称：SelriRix-Android 
 * 类名称：CommentParser 
 * 类描述：   评论数据解析
 * </pre>
 */
public class CommentParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * 
	 * @throws JSONException  
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)  
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		Object result = null;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			// destList is checked first, so a body with both destList and commentList yields only
			// destinations; with neither key, null is returned.
			if (obj.has("destList")) {
				String destJSON = obj.getString("destList");
				result = JSON.parseArray(destJSON, DestModel.class);
			} else if (obj.has("commentList")) {
				String commentJSON = obj.getString("commentList");
				result = JSON.parseArray(commentJSON,
						Comment.class);
			}
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
