/*
 * Gathers what one request needs: a context, a URL, a parameter map, a parser and a file, all as
 * public mutable fields.
 */
package com.selririx.travel.vo;

import android.content.Context;

import com.selririx.travel.parser.BaseParser;

import java.io.File;
import java.util.HashMap;

/**
 * 类名：RequestVo
 * 功能：发起请求页面收集的请求数据对象
 */
public class RequestVo {
	
	public Context context;
	public String requestUrl;//请求地址
	public HashMap<String,String> requestDataMap;//请求数据
	public BaseParser<?> jsonParser;//数据解析类
	public File file;
	
}
