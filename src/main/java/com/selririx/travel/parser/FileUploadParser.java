/*
 * Maps an upload response onto FileUpload by running fastjson over the entire body, or returns the
 * msg string when one is present. The text is parsed once by org.json to look for msg and again by
 * fastjson for the mapping.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.FileUpload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：DuduTraveler   
 * 类名称：FileUploadParser    
 * 类描述：   文件上传数据解析
 * </pre>
 */
public class FileUploadParser extends BaseParser<Object> {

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
					FileUpload.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
