package com.jalnovia.biframe.log;

/**
 * Level of a log record; the value is what USER_OPER_LOG.LOG_LEVEL holds.
 */
public enum LogLevelEnum {

	Normal("1"),

	Important("2"),

	Critical("3");

	private final String value;

	private LogLevelEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The constant stored as value (its name is accepted too); null for null or blank text.
	 *
	 * @throws IllegalArgumentException for any other text
	 */
	public static LogLevelEnum fromValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String text = value.trim();
		for (LogLevelEnum level : values()) {
			if (level.value.equals(text) || level.name().equalsIgnoreCase(text)) {
				return level;
			}
		}
		throw new IllegalArgumentException("no log level " + value);
	}
}
