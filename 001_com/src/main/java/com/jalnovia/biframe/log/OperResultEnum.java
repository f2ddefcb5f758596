package com.jalnovia.biframe.log;

/**
 * Result of a logged operation; the value is what USER_OPER_LOG.OPERATION_RESULT holds.
 */
public enum OperResultEnum {

	Success("1"),

	Failure("0");

	private final String value;

	private OperResultEnum(String value) {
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
	public static OperResultEnum fromValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String text = value.trim();
		for (OperResultEnum result : values()) {
			if (result.value.equals(text) || result.name().equalsIgnoreCase(text)) {
				return result;
			}
		}
		throw new IllegalArgumentException("no operation result " + value);
	}
}
