/*
 * Serializable bean of a user, with String user id, name, group id and city id and an Integer
 * department id. They are set and read through plain getters and setters, with no checks and no
 * equals.
 */
package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.IUser;

import java.io.Serializable;

/**
 * A user as WebOS sends it and as the USER_USER table holds it.
 */
public class User_User implements IUser, Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String username;
	/**
	 * Boxed Integer, so it may be null. Unboxing a null value to int throws NullPointerException.
	 */
	private Integer departmentid;
	private String groupId;
	private String cityid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(Integer departmentid) {
		this.departmentid = departmentid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
}
