package com.jalnovia.biframe.utils.string;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * What isContainInvalidStr refuses when it is given no characters of its own: quotes, angle
	 * brackets, the statement separator and SQL comment marks, the usual carriers of script and SQL
	 * injection in request parameters.
	 */
	private static final String[] DEFAULT_INVALID_STRS = { "'", "\"", "<", ">", ";", "--", "/*", "*/" };

	private StringUtil() {
	}

	/**
	 * True for null and for text of white space only.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * The integer in str (white space around it ignored), or defaultValue if str is empty or no
	 * integer.
	 */
	public static int string2Integer(String str, int defaultValue) {
		if (isEmpty(str)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Whether str holds one of the characters of invalidChars; with invalidChars null, whether it
	 * holds one of DEFAULT_INVALID_STRS. A null str holds none.
	 */
	public static boolean isContainInvalidStr(String str, String invalidChars) {
		if (str == null) {
			return false;
		}
		if (invalidChars == null) {
			for (int i = 0; i < DEFAULT_INVALID_STRS.length; i++) {
				if (str.indexOf(DEFAULT_INVALID_STRS[i]) >= 0) {
					return true;
				}
			}
			return false;
		}
		for (int i = 0; i < invalidChars.length(); i++) {
			if (str.indexOf(invalidChars.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
}
