package com.jalnovia.biframe.exception;

/**
 * Thrown by the data access layer. Unchecked, so DAO interfaces may declare it while callers
 * catch it only where they translate it.
 */
public class DaoException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
