/*
 * Reads a destination info response into a ReleaseModel. Without a msg key it takes the nested
 * destInfo object, turns it back into text and lets fastjson map it; with msg it returns that
 * string. The top-level sysTime in the body is not read.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.ReleaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：SelriRix   
 * 类名称：DestInfoParser    
 * 类描述：   目的地信息
 * </pre>
 */
public class DestInfoParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * 
	 * @throws JSONException
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		// {"destInfo":{"guideFeeDes":"领队全程独自熊猫 。","dest":"普陀山","destDistance":"2","title":"去普陀山看一看","sceneInfo":{},"foodInfo":{},"activityInfo":{},"stayInfo":{},"shoppingInfo":{},"maxNewMem":100,"departCity":"杭州","feeIncluding":"包含车费、住宿、门票、导游费；","feeNotIncluding":"不包含饭钱、保险；","refundType":3,"tipsInfo":"普陀山分为前山、后山，前山景点多但没有寺庙，后山星星点点，寺庙颇多， 是一个适合精神静修的地方。 无论大家选择前往哪个地方，都是既有关联又有区别，所以说选择到底哪个有哪个的乐趣。","defaultImgId":0}
		// ,"sysTime":1450836470778}
		JSONObject obj = new JSONObject(json);
		Object result = null;
		if (!obj.has("msg")) {
			// getJSONObject throws JSONException when destInfo is missing or is not an object, so
			// such a body fails instead of yielding null.
			JSONObject destInfoObj = obj.getJSONObject("destInfo");
			result = JSON.parseObject(destInfoObj.toString(),
					ReleaseModel.class);
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
