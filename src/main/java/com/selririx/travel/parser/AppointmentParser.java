/*
 * Reads an appointment response: without a msg key, the nested appointmentInfo object becomes an
 * AppointmentInfo, with the top-level sysTime copied onto it; with msg, that string is returned
 * instead.
 */
package com.selririx.travel.parser;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.model.AppointmentInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 项目名称：SelriRix   
 * 类名称：AppointmentParser    
 * 类描述：   行程约项解析类
 * </pre>
 */
public class AppointmentParser extends BaseParser<Object> {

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
			JSONObject appointObj = obj.getJSONObject("appointmentInfo");
			AppointmentInfo appointment = JSON.parseObject(appointObj.toString(),
					AppointmentInfo.class);
			result = appointment;
			// sysTime sits beside appointmentInfo, not inside it, so it is set after mapping; a
			// missing sysTime throws JSONException.
			appointment.setSystemTime(obj.getLong("sysTime"));
		} else {
			result = obj.getString("msg");
		}

		return result;
	}

}
