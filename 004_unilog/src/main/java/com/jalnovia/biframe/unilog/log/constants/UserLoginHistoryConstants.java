/*
 * Maps logout-type codes to localized descriptions for login history records, with a lookup that
 * returns an empty string for blank or unknown codes.
 */
package com.jalnovia.biframe.unilog.log.constants;

import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UserLoginHistoryConstants {
	/**
	 * 主动退出
	 */
	public final static String LOGOUTTYPE_ZHUDONG = "1";

	/**
	 * 被动退出
	 */
	public final static String LOGOUTTYPE_BEIDONG = "2";

	/**
	 * The map is filled once, during class initialization, by putLogoutTypeMap, and is public and
	 * mutable, so a caller's put changes it for every user.
	 */
	public static Map<String, String> logoutTypeMap = new HashMap<String, String>();

	static {
		putLogoutTypeMap();
	}

	private static void putLogoutTypeMap() {
		// The descriptions are resolved once when the class loads, so they stay in whatever locale
		// LocaleUtil returned at that moment.
		logoutTypeMap.put(LOGOUTTYPE_ZHUDONG, LocaleUtil.getLocaleMessage("logService", "uniLog.java.ulhc.m1"));
		logoutTypeMap.put(LOGOUTTYPE_BEIDONG, LocaleUtil.getLocaleMessage("logService", "uniLog.java.ulhc.m2"));
	}

	/**
	 * Blank or unmapped codes both give "", never null: "1" gives the m1 message, "3" gives "".
	 */
	public static String getLogoutTypeDesc(String status) {
		if (StringUtils.isBlank(status)) {
			return "";
		}
		String desc = logoutTypeMap.get(status);
		if (desc == null) {
			return "";
		}
		return desc;
	}
}
