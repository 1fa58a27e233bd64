/*
 * Colours occurrences of a substring inside a SpannableStringBuilder with a ForegroundColorSpan,
 * one occurrence per fillColor call. translateStr drives it with a regular expression: each match
 * becomes the highlight string, and fillColor colours the next occurrence after the previous one,
 * since the start position only moves forward. getResult returns the builder holding the spans.
 */
package com.selririx.travel.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringRegularMateUtil {
	public static final String TAG = StringRegularMateUtil.class.getSimpleName();
	
	
	/**
	 * Static, so the expression last passed to translateStr, even an empty one, is shared by all
	 * instances.
	 */
	private static String 				CUSTOM_RES_STR = null;									// 自定义动态表达式
	private static final String   		DEFAULT_RES_STR = "[{]@+[[\\w]*[\\s]*[\u4e00-\u9fa5]*]{1,100}+[}]:";		// 默认表达式
	private SpannableStringBuilder 		spBuilder;
	private String 						wholeStr;
	private String 						highlightStr;
	private Context 					mContext;
	/**
	 * Where the next search begins. fillColor never resets it, so it carries over across highlight
	 * strings and translateStr calls on the same instance.
	 */
	private int 						start					= 0;
	private int 						end						= 0;
	private int							color					;
	 
	
	public StringRegularMateUtil(Context context, Spanned sp, String highlightStr, int color) {
		 super();
		 // sp must be a SpannableStringBuilder or this cast throws. Spans are then added to the
		 // caller's own object.
		 this.spBuilder = 	(SpannableStringBuilder)sp;
		 this.mContext = context;
		 this.highlightStr = highlightStr;
		 this.wholeStr = spBuilder.toString();
		 this.color = color;
	 }
	 
	 public StringRegularMateUtil(Context context, String wholeStr, String highlightStr, int color) {
		 super();
		 this.mContext = context;
		 this.wholeStr = wholeStr;
		 this.highlightStr = highlightStr;
		 this.color = color;
		 // setSpan has an empty body here, so fillColor adds no span to this builder's text.
		 this.spBuilder = new SpannableStringBuilder(wholeStr){
			 @Override
            public void setSpan(Object what, int start, int end, int flags) {
             }  
		 };
	}
	 /**
	  * 高亮处理
	  */
	 public StringRegularMateUtil fillColor(){
		 // A null result means nothing was done: either input is empty, or highlightStr does not
		 // occur in the whole string.
		 if(TextUtils.isEmpty(wholeStr) || TextUtils.isEmpty(highlightStr))
			 return null;
		 if(wholeStr.contains(highlightStr)){
			 Log.e(TAG + "highlightStr", highlightStr);
			 // Each call colours at most the next occurrence at or after start, then moves start
			 // to its end: in "abcab" with "ab", the second call colours 3..5.
			 if(start <= wholeStr.length() - highlightStr.length()){
				 int start_temp = start;
				 start = wholeStr.indexOf(highlightStr, start);
				 end = start + highlightStr.length();
				 if(end <= wholeStr.length() && start != -1){
					 ForegroundColorSpan fore = new ForegroundColorSpan(color); 
					 spBuilder.setSpan(fore, start, end, -34);
					start = 	end;
				 }
				 else{
					 // When no occurrence remains at or after start, start is put back from -1, so
					 // a later call still searches from the old position.
					 start = start_temp;
				 }
					 
			 }
		 }
		 else{
			 return null;
		 }
			 
		return this;
		 
	 }
	 
	 /**
	  * 得到结果
	  */
	 public SpannableStringBuilder getResult(){
		 return spBuilder != null ? spBuilder : null;
	 }
	
	 
	 public String getHighlightStr() {
		 return highlightStr;
	 }
	
	 public void setHighlightStr(String highlightStr) {
		 this.highlightStr = highlightStr;
	 }
	 
	 /**
	  * Highlights every match of the given expression, or of the default one when it is empty.
	  */
	 public static SpannableStringBuilder translateStr(String res, StringRegularMateUtil mateUtil){
		 CUSTOM_RES_STR = res;
		 Pattern pattern;
		 if(TextUtils.isEmpty(res))
			 pattern = Pattern.compile(DEFAULT_RES_STR);
		 else
			 pattern = Pattern.compile(CUSTOM_RES_STR);
		 Matcher matcher = pattern.matcher(mateUtil.getWholeStr());
		 // Matches are taken in order, so two identical matches colour the first and second
		 // occurrences in turn.
		 while(matcher.find()){
			 Log.e(TAG, matcher.group());
			 mateUtil.setHighlightStr(matcher.group());
			 mateUtil.fillColor();
		 }
		return mateUtil.getResult();
	 }

     /**
      * Null stays null. "a b\n" becomes "a&nbsp;b<br/>".
      */
     public static String replaceSpaceToCode(String str){
	     if(str!=null){
		     str=str.replace(" ", "&nbsp;");
		     str=str.replace("\n", "<br/>");
	    }
	    return str;
     }

	 public static String getCUSTOM_RES_STR() {
		 return CUSTOM_RES_STR;
	 }
	
	 public static void setCUSTOM_RES_STR(String cUSTOM_RES_STR) {
		  CUSTOM_RES_STR = cUSTOM_RES_STR;
	 }
	
	 public SpannableStringBuilder getSpBuilder() {
		 return spBuilder;
	}
	
	public void setSpBuilder(SpannableStringBuilder spBuilder) {
		this.spBuilder = spBuilder;
	}
	
	public String getWholeStr() {
		return wholeStr;
	}
	
	public void setWholeStr(String wholeStr) {
		this.wholeStr = wholeStr;
	}
	
	public Context getmContext() {
		return mContext;
	}
	
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getStart() {
		return start;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	public int getEnd() {
		return end;
	}
	
	public void setEnd(int end) {
		this.end = end;
	}
	
	public static String getDefaultResStr() {
		return DEFAULT_RES_STR;
	}

}
