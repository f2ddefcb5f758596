package com.jalnovia.biframe.privilege;

/**
 * The logged-in user kept in the HTTP session.
 */
public interface IUserSession {

	public String getUserID();
}
