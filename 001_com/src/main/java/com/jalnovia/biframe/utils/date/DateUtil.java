package com.jalnovia.biframe.utils.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date helpers. Dates are passed as text in the forms "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss";
 * a text that cannot be read raises IllegalArgumentException (no checked exception).
 */
public class DateUtil {

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final String MONTH_FORMAT = "yyyy-MM";

	/** The forms string2Date(String) reads, longest first. */
	private static final String[] PARSE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", DATETIME_FORMAT, "yyyy-MM-dd HH:mm",
			DATE_FORMAT, MONTH_FORMAT, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd" };

	private DateUtil() {
	}

	/**
	 * Formats date with a SimpleDateFormat pattern; a null date gives "".
	 */
	public static String date2String(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Reads a date written as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" (the start
	 * of that day), "yyyy-MM" (the first day of that month), with or without milliseconds, or in
	 * the slash and compact forms. Blank text gives null.
	 */
	public static Date string2Date(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String value = text.trim();
		for (int i = 0; i < PARSE_PATTERNS.length; i++) {
			Date date = parse(value, PARSE_PATTERNS[i]);
			if (date != null) {
				return date;
			}
		}
		throw new IllegalArgumentException("Unparseable date: \"" + text + "\"");
	}

	/**
	 * Reads a date written exactly in the given pattern. Blank text gives null.
	 */
	public static Date string2Date(String text, String pattern) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		Date date = parse(text.trim(), pattern);
		if (date == null) {
			throw new IllegalArgumentException("Unparseable date: \"" + text + "\" (pattern " + pattern + ")");
		}
		return date;
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getToday() {
		return date2String(new Date(), DATE_FORMAT);
	}

	/**
	 * The current time in the given pattern, for example "yyyy-MM-dd".
	 */
	public static String getFormatCurrentTime(String pattern) {
		return date2String(new Date(), pattern);
	}

	/**
	 * The date amount units after date (before it when amount is negative); the unit the callers
	 * use is "month". Adding months keeps the day of
	 * the month where the target month has it, otherwise takes its last day (2024-03-31 minus one
	 * month is 2024-02-29).
	 */
	public static Date getOffsetDate(String date, int amount, String unit) {
		Date base = string2Date(date);
		if (base == null) {
			throw new IllegalArgumentException("date is empty");
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(base);
		cal.add(toCalendarField(unit), amount);
		return cal.getTime();
	}

	/**
	 * The first day of the month of date, as "yyyy-MM-dd".
	 */
	public static String getFirstDateOfMonth(String date) {
		Calendar cal = toCalendar(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return date2String(cal.getTime(), DATE_FORMAT);
	}

	/**
	 * The last day of the month of date, as "yyyy-MM-dd".
	 */
	public static String getLastDateOfMonth(String date) {
		Calendar cal = toCalendar(date);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return date2String(cal.getTime(), DATE_FORMAT);
	}

	/**
	 * The months from the month of startDate to the month of endDate, both included, as
	 * "yyyy-MM" in ascending order. Empty when startDate falls in a later month than endDate.
	 */
	public static String[] getMonthList(String startDate, String endDate) {
		Calendar start = toCalendar(startDate);
		Calendar end = toCalendar(endDate);
		start.set(Calendar.DAY_OF_MONTH, 1);
		end.set(Calendar.DAY_OF_MONTH, 1);
		List<String> months = new ArrayList<String>();
		while (start.get(Calendar.YEAR) < end.get(Calendar.YEAR)
				|| (start.get(Calendar.YEAR) == end.get(Calendar.YEAR) && start.get(Calendar.MONTH) <= end
						.get(Calendar.MONTH))) {
			months.add(date2String(start.getTime(), MONTH_FORMAT));
			start.add(Calendar.MONTH, 1);
		}
		return months.toArray(new String[months.size()]);
	}

	private static Calendar toCalendar(String date) {
		Date value = string2Date(date);
		if (value == null) {
			throw new IllegalArgumentException("date is empty");
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		return cal;
	}

	private static int toCalendarField(String unit) {
		if ("month".equals(unit)) {
			return Calendar.MONTH;
		}
		throw new IllegalArgumentException("Unknown date unit: " + unit);
	}

	/**
	 * Strict parse of the whole text; null when the text is not in that pattern.
	 */
	private static Date parse(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		if (date == null || pos.getIndex() != text.length()) {
			return null;
		}
		return date;
	}
}
