/*
 * Cuts text to a character limit and appends a marker only when something was actually cut.
 */
package com.mirotro.framework.tools;

/**
 * <b>功能描述：</b>字符串工具<br>
 */
public class StringUtil {

	/**
	 * 截取字符串
	 * 
	 * @param str
	 *            原字符串, null 时视为空串
	 * @param length
	 *            保留的字符数
	 * @param more
	 *            截断时追加在末尾的文字
	 * @return
	 */
	public static String subString(String str, int length, String more) {
		if (str == null) {
			return "";
		}
		if (str.length() <= length) {
			return str;
		}
		// For "abcdef", 3 and "..." the result is "abc...", six characters, because the marker is
		// added after the limit, not counted in it.
		return str.substring(0, length) + more;
	}
}
