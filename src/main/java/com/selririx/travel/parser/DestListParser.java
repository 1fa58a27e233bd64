package com.selririx.travel.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：SelriRix   
 * 类名称：DestListParser    
 * 类描述：   目的地数据解析
 * </pre>
 */
public class DestListParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * 
	 * @throws JSONException  
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)  
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// On success the raw JSONObject itself is returned for the caller to read; a "msg" reply
		// replaces it with that String.
		Object result = obj;
		if (obj.has("msg")) {
			result = obj.getString("msg");
		}

		return result;
	}

}
