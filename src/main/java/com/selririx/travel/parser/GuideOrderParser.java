/*
 * Parses guide order responses in two shapes: a body with orderInfo yields one MyGuideOrderInfo,
 * otherwise orderList yields a list of them, each stamped with the top-level sysTime. A msg key
 * overrides both and returns its string.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.vo.MyGuideOrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideOrderParser extends BaseParser<Object> {

	/**
	 * Title: parseJSON
	 * 
	 * @throws JSONException  
	 * @see com.selririx.travel.parser.BaseParser#parseJSON(java.lang.String)  
	 */
	@Override
	public Object parseJSON(String json) throws JSONException {
		// {"orderList":[],"ack":"success","resultMsg":null}
		JSONObject obj = new JSONObject(json);
		Object result = null;
		if (!obj.has("msg")) {
			// orderInfo decides the shape; without it orderList is required, and getString throws
			// when it is absent.
			if (!obj.has("orderInfo")) {
				String orderJSON = obj.getString("orderList");
				List<MyGuideOrderInfo> orderList = JSON.parseArray(orderJSON,
						MyGuideOrderInfo.class);
				List<MyGuideOrderInfo> allOrderList = new ArrayList<MyGuideOrderInfo>();
				for (MyGuideOrderInfo o : orderList) {
					// sysTime is read again for every order; a missing sysTime throws on the first
					// order, while an empty orderList never reads it and returns an empty list.
					o.setSysTime(obj.getString("sysTime"));
					allOrderList.add(o);
				}
				result = allOrderList;
			} else {
				String orderObj = obj.getString("orderInfo");
				result = JSON.parseObject(orderObj,
						MyGuideOrderInfo.class);
			}
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
