package com.jalnovia.biframe.privilege;

/**
 * One right: a resource a user or group may use.
 */
public interface IUserRight {

	public String getResourceId();
}
