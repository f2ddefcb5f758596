package com.jalnovia.biframe.privilege;

/**
 * A user (staff member) of the privilege system.
 */
public interface IUser {

	public String getUserid();

	public String getUsername();

	public Integer getDepartmentid();

	public String getGroupId();
}
