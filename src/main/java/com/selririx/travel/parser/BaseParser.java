package com.selririx.travel.parser;

import org.json.JSONException;

/**
 * 
 * <pre>
 * 项目名称：SelriRix-Android
 * 类名称：BaseParser    
 * 类描述：   基本解析类
 * </pre>
 */
public abstract class BaseParser<T> {
	/**
	 * 
	 * parseJSON(解析json数据)
	 * 
	 * @param response
	 */
	public abstract T parseJSON(String response) throws JSONException;

}
