/*
 * Builds one uppercase initial per character: pinyin4j's first reading for Chinese characters, the
 * letter itself for Latin letters, and '#' for anything else, e.g. "Li明3" gives "LIM#".
 */
package com.elbefen.mynciclib.helper;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母,用于按姓名排序与分组
 */
public class HanziToPinyin {

	/**
	 * 每个字取拼音首字母(大写);字母原样转大写,其他字符为"#"。例如"张三"得"ZS"
	 */
	public static String hanziToPingHead(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			if (py != null && py.length > 0) {
				sb.append(Character.toUpperCase(py[0].charAt(0)));
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(Character.toUpperCase(c));
			} else {
				sb.append('#');
			}
		}
		return sb.toString();
	}
}
