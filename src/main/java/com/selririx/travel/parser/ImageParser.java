/*
 * Maps an image response onto Image with fastjson applied to the whole body, or returns the msg
 * string when the top-level object contains msg; callers check the returned type to tell which
 * they got.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.Image;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * <pre>项目名称：SelriRix-Android 
 * 类名称：ImageParser 
 * 类描述：   图片数据解析
 * </pre>
 */
public class ImageParser extends BaseParser<Object> {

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
		if (!obj.has("msg")) {
			result = JSON.parseObject(json,
					Image.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
