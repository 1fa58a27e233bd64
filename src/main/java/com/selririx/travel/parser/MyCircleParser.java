package com.selririx.travel.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * <pre>项目名称：SelriRix-Android 
 * 类名称：MyCircleParser 
 * 类描述：  我的圈子解析类
 * </pre>
 */
public class MyCircleParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * 
	 * @throws JSONException  
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)  
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// Success returns the raw JSONObject, left for the caller to read; a "msg" reply replaces
		// it with that String.
		Object result = obj;
		if (obj.has("msg")) {
			result = obj.getString("msg");
		}

		return result;
	}

}
