package com.jalvelia.android.common.utils;

public class StringUtils {

	/**
	 * @return the string with its first character upper-cased ("" and null unchanged)
	 */
	public static String ucFirst(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

}
