/*
 * Static input checks that throw ValidateException when a string is blank or fails a regular
 * expression. assertNumOrLine is the one check that returns the match result instead of throwing.
 */
package com.jalnovia.biframe.unilog.base.util;

import com.jalnovia.biframe.exception.ValidateException;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ValidateUtil {

	/**
	 * 字符串为空性检查（不允许字符串长度为0或者全为空格）
	 * 
	 * @param param
	 * @param paramDesc
	 * @throws ValidateException
	 */
	public static void assertNotBlank(String param, String paramDesc)
			throws ValidateException {

		if (StringUtils.isBlank(param)) {
			// The message is the caller's field description followed by localized text from the
			// logService bundle.
			throw new ValidateException(paramDesc+LocaleUtil.getLocaleMessage("logService", "uniLog.vu.m1"));
		}

	}

	/**
	 * 正则表达式验证
	 * 
	 * @param param
	 * @param regEx
	 * @param message
	 * @throws ValidateException
	 */
	public static void assertRegEx(String param, String regEx, String message)
			throws ValidateException {
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(param);

		// find() accepts a match anywhere in param unless regEx itself is anchored with ^ and $.
		if (!matcher.find()) {
			throw new ValidateException(message);
		}
	}
	
	public static void assertNumber(String param, String message)
	throws ValidateException {
		// Only ASCII digits pass, with no sign or decimal point, and the empty string fails
		// because + needs at least one digit.
		String regEx = "^[0-9]+$";//正数和0
		
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(param);

		if (!matcher.find()) {
			throw new ValidateException(message);
		}
	}
	
	public static void assertChar(String param, String message)
	throws ValidateException {
		// Accepts one or more ASCII letters.
		String regEx = "^[a-zA-Z]+$";
		
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(param);

		if (!matcher.find()) {
			throw new ValidateException(message);
		}
	}
	/**
	 * 验证字符串是否由数字和"-"连接组成，如："1-2-3"<br>
	 * @param param
	 * @return true：符合；false：不符合
	 * @throws ValidateException
	 */
	public static boolean assertNumOrLine(String param)
	throws ValidateException {
		// Digit runs joined by single '-' with one optional trailing '-': "1-2-3" and "1-2-"
		// match, while "-1" and "1--2" do not.
		String regEx = "^\\d+(-\\d+)*-?$";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(param);
		return matcher.find();
	}
		
}
