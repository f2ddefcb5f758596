package com.jalnovia.biframe.exception;

/**
 * Unchecked failure of a service call; services throw it without declaring it.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
