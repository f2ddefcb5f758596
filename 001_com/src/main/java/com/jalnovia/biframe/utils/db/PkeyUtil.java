package com.jalnovia.biframe.utils.db;

import java.util.UUID;

/**
 * Primary key helpers.
 */
public class PkeyUtil {

	private PkeyUtil() {
	}

	/**
	 * A new random key of 32 lower-case hex digits (a type 4 UUID without its dashes).
	 */
	public static String generateHexUUID() {
		UUID uuid = UUID.randomUUID();
		return toHex(uuid.getMostSignificantBits()) + toHex(uuid.getLeastSignificantBits());
	}

	private static String toHex(long value) {
		String hex = Long.toHexString(value);
		StringBuilder sb = new StringBuilder(16);
		for (int i = hex.length(); i < 16; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}
}
