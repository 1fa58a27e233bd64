/*
 * Reduces a plain result response to a Common holding only its ack string, or returns the msg
 * string when the body has one.
 */
package com.selririx.travel.parser;

import com.selririx.travel.vo.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：SelriRix   
 * 类名称：CommonParser    
 * 类描述：   通用解析类
 * </pre>
 */
public class CommonParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * 
	 * @throws JSONException
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Object result = null;
		Common common = null;
		if (!obj.has("msg")) {
			common = new Common();
			result = common;
			// getString throws JSONException when ack is missing, so a body with neither msg nor
			// ack fails rather than returning an empty Common.
			common.setAck(obj.getString("ack"));
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
