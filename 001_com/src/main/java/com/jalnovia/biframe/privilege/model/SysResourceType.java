/*
 * Serializable bean for a resource type of a role type. equals and hashCode use only the int pair
 * roleType and resourceType, so the name never affects identity.
 */
package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.ISysResourceType;

import java.io.Serializable;

/**
 * A resource type of a role type, as the privilege tables hold it. The two types together are its key.
 */
public class SysResourceType implements ISysResourceType, Serializable {

	private static final long serialVersionUID = 1L;

	private int roleType;
	private int resourceType;
	private String resourcetypeName;

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourcetypeName() {
		return resourcetypeName;
	}

	public void setResourcetypeName(String resourcetypeName) {
		this.resourcetypeName = resourcetypeName;
	}

	public boolean equals(Object other) {
		// A null argument fails instanceof, so equals(null) returns false without a
		// NullPointerException.
		if (!(other instanceof SysResourceType)) {
			return false;
		}
		SysResourceType type = (SysResourceType) other;
		return roleType == type.roleType && resourceType == type.resourceType;
	}

	public int hashCode() {
		// Agrees with equals by using the same two fields. For example, role 2 with resource 5
		// gives 2 * 31 + 5 = 67, and int overflow only wraps the hash.
		return roleType * 31 + resourceType;
	}
}
