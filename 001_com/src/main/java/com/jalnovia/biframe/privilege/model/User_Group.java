/*
 * Serializable bean of a user group: a String id, name and parent id with plain getters and
 * setters. The parent id is text like the group id, and nothing here ties it to an existing group.
 */
package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.IUserGroup;

import java.io.Serializable;

/**
 * A user group as WebOS sends it.
 */
public class User_Group implements IUserGroup, Serializable {

	private static final long serialVersionUID = 1L;

	private String groupid;
	private String groupname;
	private String parentid;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
}
