/*
 * Turns text into toneless pinyin with pinyin4j, taking the first reading of each character.
 * Characters that have no reading, such as letters and digits, are kept as they are.
 */
package com.jalvera.ui.widget.character;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转换成拼音（交给pinyin4j），非汉字原样保留
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/** 取整个字符串的拼音（不带声调），如"宝马"得到"baoma" */
	public String getSelling(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyins != null && pinyins.length > 0) {
				// Strips the tone digit, so "bao3" becomes "bao".
				sb.append(pinyins[0].replaceAll("[0-9]", ""));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
