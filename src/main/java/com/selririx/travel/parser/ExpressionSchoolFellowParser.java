/*
 * Extends the default emoticon lookup with a second set of larger stickers. It builds a default
 * ExpressionParser, copies its map, adds its own bracketed names and then uses the same static
 * convert routine. The sticker entries are put after the copy, so a sticker name equal to a
 * default name would replace the default id in this map only.
 */
package com.selririx.travel.parser;

import android.content.Context;

import com.selririx.travel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 校友表情(大表情): 表情代码如"[拜拜]"对应图片资源.
 * msgConvert 同时转换默认表情和校友表情, 输出 &lt;img src="资源id"&gt;.
 */
public class ExpressionSchoolFellowParser {

	/**
	 * Paired by index with NAMES. The loop runs over this array's length, so both arrays must stay
	 * the same size; they hold 43 each.
	 */
	private static final int[] DRAWABLE_IDS = {
			R.drawable.aiwo, R.drawable.baibai, R.drawable.bo, R.drawable.buyaoshangban,
			R.drawable.chepingguo, R.drawable.chibaozi, R.drawable.chipingguo, R.drawable.daqi,
			R.drawable.dayelai, R.drawable.diaohun, R.drawable.e, R.drawable.fangpi,
			R.drawable.fangxuebiezou, R.drawable.fanren, R.drawable.guaiwolo, R.drawable.guaiwolonoword,
			R.drawable.gun, R.drawable.haixiu, R.drawable.haochou, R.drawable.heixiuhei,
			R.drawable.huaixiao, R.drawable.huijiachifan, R.drawable.huijiale, R.drawable.jiaobaba,
			R.drawable.ku, R.drawable.laoda, R.drawable.maimeng, R.drawable.motou,
			R.drawable.paipingguo, R.drawable.pangzi, R.drawable.pao, R.drawable.pigu,
			R.drawable.qie, R.drawable.ranbingluan, R.drawable.shengdankuaile,
			R.drawable.tiaowu, R.drawable.tuxue, R.drawable.wanmei, R.drawable.wozuimei,
			R.drawable.yaobunengting, R.drawable.youzilaoda, R.drawable.zhuangb, R.drawable.zuopingguo };

	/**
	 * "装B" still matches, because the pattern takes each character as either non-ASCII or A-Z, so
	 * mixed runs like "[装B]" are found.
	 */
	private static final String[] NAMES = {
			"爱我", "拜拜", "啵", "不要上班", "扯苹果", "吃包子", "吃苹果", "打气",
			"大爷来", "掉魂", "饿", "放屁", "放学别走", "烦人", "怪我咯", "无语怪我",
			"滚", "羞羞", "好丑", "嘿咻嘿", "坏坏", "回家吃饭", "回家了", "叫爸爸",
			"哭哭", "老大", "卖萌", "摸头", "拍苹果", "胖子", "跑", "屁股",
			"切", "然并卵", "圣诞快乐", "跳舞", "吐血", "完美", "我最美",
			"药不能停", "柚子老大", "装B", "坐苹果" };

	private ExpressionParser expressionParser;
	/** 表情代码(带方括号) -> 图片资源id, 含默认表情 */
	private Map<String, Integer> faceMap = new HashMap<String, Integer>();

	public ExpressionSchoolFellowParser(Context context) {
		// This parser is built only to borrow its faceMap. Its expressionList stays inside it and
		// is not exposed here.
		expressionParser = new ExpressionParser(context);
		// Copied first so that the sticker entries below are layered on top of the default ones.
		faceMap.putAll(expressionParser.faceMap);
		for (int i = 0; i < DRAWABLE_IDS.length; i++) {
			faceMap.put("[" + NAMES[i] + "]", DRAWABLE_IDS[i]);
		}
	}

	public String msgConvert(String text) {
		return ExpressionParser.convert(text, faceMap);
	}
}
