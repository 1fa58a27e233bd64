/*
 * Maps an avatar response onto HeadImg and also records its fileUploadId in imgId, which the
 * caller reads through getImgId after parseJSON returns. A msg key returns that string and leaves
 * imgId unchanged.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.HeadImg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：SelriRix-Android 
 * 类名称：HeadImgParser 
 * 类描述： 用户头像解析类
 * </pre>
 */
public class HeadImgParser extends BaseParser<Object> {
	String imgId;
	int id;

	public HeadImgParser() {
		super();
	}

	public HeadImgParser(int id) {
		super();
		this.id = id;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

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
			HeadImg headImg = JSON.parseObject(json, HeadImg.class);
			result = headImg;
			// imgId is overwritten on each successful parse, so one parser reused across calls
			// keeps only the latest id.
			setImgId(headImg.getFileUploadId());
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
