/*
 * Lazily creates one shared instance holding an ICU transliterator, then walks each string,
 * converting every run of Han characters to pinyin and copying other characters unchanged.
 */
package com.selririx.travel.utils;

import android.icu.text.Transliterator;

/**
 * 类名：CharacterParser
 * 功能：汉字转为拼音（不带声调，音节之间不留空格），用于按首字母排序、索引。
 * 非汉字字符保持不变，例如 "中国银行" → "zhongguoyinxing"，"ABC银行" → "ABCyinxing"。
 */
public class CharacterParser {

	private static CharacterParser characterParser;
	private final Transliterator transliterator;

	private CharacterParser() {
		// Han-Latin gives pinyin with tone marks, and Latin-ASCII then strips those marks to plain
		// letters.
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * 词组转为拼音
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// Whole runs are passed at once so the transliterator sees the phrase; it
				// separates syllables with spaces, which are removed. Setting i to end - 1 lets
				// the loop's i++ land on the first non-Han character.
				int end = i;
				while (end < chs.length()
						&& Character.UnicodeScript.of(chs.charAt(end)) == Character.UnicodeScript.HAN) {
					end++;
				}
				buffer.append(transliterator.transliterate(chs.substring(i, end)).replace(" ", ""));
				i = end - 1;
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
