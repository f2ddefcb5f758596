package com.jalnovia.biframe.privilege;

/**
 * A user group; groups form a tree through the parent id.
 */
public interface IUserGroup {

	public String getGroupid();

	public String getGroupname();

	public String getParentid();
}
