package com.jalnovia.biframe.exception;

/**
 * Base of the framework's unchecked exceptions. The message is meant for the user and is
 * usually a localized text.
 */
public class BaseRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseRuntimeException(String message) {
		super(message);
	}

	public BaseRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
