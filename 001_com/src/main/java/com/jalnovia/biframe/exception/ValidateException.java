package com.jalnovia.biframe.exception;

/**
 * Thrown when an argument fails a validation rule. The message names the rule that failed.
 */
public class ValidateException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	public ValidateException(String message) {
		super(message);
	}
}
