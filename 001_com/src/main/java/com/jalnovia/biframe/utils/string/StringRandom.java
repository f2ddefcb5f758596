package com.jalnovia.biframe.utils.string;

import java.security.SecureRandom;

/**
 * Random strings drawn from a character set, for example validation codes.
 * <p>
 * The set is written as characters and ranges: "a-zA-Z0-9" means the letters and digits, "abc"
 * the three letters, "-" alone or at either end a minus sign.
 */
public class StringRandom {

	private static final SecureRandom random = new SecureRandom();

	private char[] chars = expand("a-zA-Z0-9");

	private int length = 8;

	public void setCharset(String charset) {
		char[] expanded = expand(charset);
		if (expanded.length == 0) {
			throw new IllegalArgumentException("empty character set: " + charset);
		}
		this.chars = expanded;
	}

	public void setLength(int length) {
		if (length < 0) {
			throw new IllegalArgumentException("negative length: " + length);
		}
		this.length = length;
	}

	public String getRandom() {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = chars[random.nextInt(chars.length)];
		}
		return new String(result);
	}

	private static char[] expand(String charset) {
		StringBuilder sb = new StringBuilder();
		if (charset != null) {
			int n = charset.length();
			for (int i = 0; i < n; i++) {
				char from = charset.charAt(i);
				if (i + 2 < n && charset.charAt(i + 1) == '-') {
					char to = charset.charAt(i + 2);
					if (to < from) {
						throw new IllegalArgumentException("bad range " + from + "-" + to + " in " + charset);
					}
					for (char c = from; c <= to; c++) {
						if (sb.indexOf(String.valueOf(c)) < 0) {
							sb.append(c);
						}
						if (c == Character.MAX_VALUE) {
							break;
						}
					}
					i += 2;
				} else if (sb.indexOf(String.valueOf(from)) < 0) {
					sb.append(from);
				}
			}
		}
		return sb.toString().toCharArray();
	}
}
