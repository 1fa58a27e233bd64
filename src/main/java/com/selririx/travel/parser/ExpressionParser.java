/*
 * Builds the default emoticon set by pairing each drawable with a bracketed name at the same
 * index. The constructor fills the panel list and the lookup map in a single pass. convert is
 * static and package-visible, so the larger sticker parser can run the same replacement over its
 * own merged map. Unknown codes and plain text come out unchanged.
 */
package com.selririx.travel.parser;

import android.content.Context;

import com.selririx.travel.R;
import com.selririx.travel.model.Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 默认表情(f000-f106): 表情代码如"[微笑]"对应图片资源.
 * msgConvert 把文字里的表情代码换成 &lt;img src="资源id"&gt;, 给 Html.fromHtml 和按id取图的 ImageGetter 用.
 */
public class ExpressionParser {
	/** 表情代码: 方括号里是汉字或大写字母 */
	static final Pattern FACE_PATTERN = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");

	/**
	 * Entry i pairs with NAMES[i], and the constructor loops over this array's length. NAMES must
	 * therefore have at least as many entries, or construction throws
	 * ArrayIndexOutOfBoundsException; both arrays hold 107.
	 */
	private static final int[] DRAWABLE_IDS = {
			R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005,
			R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011,
			R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017,
			R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
			R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029,
			R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035,
			R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041,
			R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047,
			R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053,
			R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059,
			R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063, R.drawable.f064, R.drawable.f065,
			R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071,
			R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076, R.drawable.f077,
			R.drawable.f078, R.drawable.f079, R.drawable.f080, R.drawable.f081, R.drawable.f082, R.drawable.f083,
			R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087, R.drawable.f088, R.drawable.f089,
			R.drawable.f090, R.drawable.f091, R.drawable.f092, R.drawable.f093, R.drawable.f094, R.drawable.f095,
			R.drawable.f096, R.drawable.f097, R.drawable.f098, R.drawable.f099, R.drawable.f100, R.drawable.f101,
			R.drawable.f102, R.drawable.f103, R.drawable.f104, R.drawable.f105, R.drawable.f106 };

	/**
	 * Once bracketed, each name must be matchable by FACE_PATTERN. "NO" and "OK" work only because
	 * the pattern admits upper-case letters; a name containing lower-case letters or digits would
	 * never be found.
	 */
	private static final String[] NAMES = {
			"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
			"偷笑", "可爱", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "大兵",
			"奋斗", "咒骂", "疑问", "嘘", "晕", "折磨", "衰", "骷髅", "敲打", "再见",
			"擦汗", "抠鼻", "鼓掌", "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈",
			"快哭了", "阴险", "亲亲", "吓", "可怜", "菜刀", "西瓜", "啤酒", "篮球", "乒乓",
			"咖啡", "饭", "猪头", "玫瑰", "凋谢", "示爱", "爱心", "心碎", "蛋糕", "闪电",
			"炸弹", "刀", "足球", "瓢虫", "便便", "月亮", "太阳", "礼物", "拥抱", "强",
			"弱", "握手", "胜利", "抱拳", "勾引", "拳头", "差劲", "爱你", "NO", "OK",
			"爱情", "飞吻", "跳跳", "发抖", "怄火", "转圈", "磕头", "回头", "跳绳", "挥手",
			"激动", "街舞", "献吻", "左太极", "右太极", "双喜", "鞭炮" };

	/** 面板里按顺序显示的表情 */
	public List<Expression> expressionList = new ArrayList<Expression>();
	/** 表情代码(带方括号) -> 图片资源id */
	public Map<String, Integer> faceMap = new HashMap<String, Integer>();

	/**
	 * A duplicate name would add two panel entries, while faceMap would keep only the later id for
	 * that code.
	 */
	public ExpressionParser(Context context) {
		for (int i = 0; i < DRAWABLE_IDS.length; i++) {
			// Brackets are added here so the keys match matcher.group(), which includes them. For
			// example, index 0 gives the key "[微笑]".
			String code = "[" + NAMES[i] + "]";
			expressionList.add(new Expression(DRAWABLE_IDS[i], code));
			faceMap.put(code, DRAWABLE_IDS[i]);
		}
	}

	public String msgConvert(String text) {
		// Looks codes up only in this parser's faceMap, so sticker codes stay as text here.
		return convert(text, faceMap);
	}

	/**
	 * 把 faceMap 里有的表情代码换成图片标签, 其余文字不变
	 */
	static String convert(String text, Map<String, Integer> faceMap) {
		// null passes through as null rather than becoming an empty string.
		if (text == null) {
			return null;
		}
		Matcher matcher = FACE_PATTERN.matcher(text);
		// StringBuffer is used because appendReplacement and appendTail take a StringBuffer on the
		// Java APIs Android offers.
		StringBuffer sb = new StringBuffer();
		// The pattern excludes "]", so adjacent codes such as "[微笑][撇嘴]" are two separate matches,
		// each looked up whole. "[微笑x]" is not matched at all, because lower-case letters are
		// outside the pattern.
		while (matcher.find()) {
			Integer id = faceMap.get(matcher.group());
			// A bracketed run with no entry, such as "[你好]", is matched but written back
			// unchanged. A known code becomes <img src="id">, with the drawable's int id in
			// decimal.
			String replacement = id != null ? "<img src=\"" + id + "\">" : matcher.group();
			// appendReplacement treats $ and backslash as special, so the replacement is quoted
			// before use.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Copies the text after the last match. Without it, trailing text would be lost; text with
		// no codes at all comes back whole.
		matcher.appendTail(sb);
		return sb.toString();
	}
}
