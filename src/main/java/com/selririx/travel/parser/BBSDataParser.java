/*
 * Maps a board-data response onto BBSData with fastjson unless the top-level object carries a msg
 * key, in which case the msg string is returned. The caller receives either as Object and must
 * check which came back.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.BBSData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：SelriRix   
 * 类名称：BBSDataParser    
 * 类描述：   分版数据解析类
 * </pre>
 */
public class BBSDataParser extends BaseParser<Object> {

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
			result = JSON.parseObject(json,
					BBSData.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
