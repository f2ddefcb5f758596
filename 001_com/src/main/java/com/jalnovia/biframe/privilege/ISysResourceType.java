package com.jalnovia.biframe.privilege;

/**
 * A resource type under a role type.
 */
public interface ISysResourceType {

	public int getRoleType();

	public int getResourceType();

	public String getResourcetypeName();
}
