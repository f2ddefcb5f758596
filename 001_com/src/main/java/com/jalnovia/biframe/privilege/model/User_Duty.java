/*
 * Serializable bean of a duty with a String id, name and city id, exposed through plain getters
 * and setters. With no equals or hashCode, two beans with the same dutyid are still different
 * objects.
 */
package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.IUserDuty;

import java.io.Serializable;

/**
 * A duty (post) of a city, as the privilege tables hold it.
 */
public class User_Duty implements IUserDuty, Serializable {

	private static final long serialVersionUID = 1L;

	private String dutyid;
	private String dutyname;
	private String cityid;

	public String getDutyid() {
		return dutyid;
	}

	public void setDutyid(String dutyid) {
		this.dutyid = dutyid;
	}

	public String getDutyname() {
		return dutyname;
	}

	public void setDutyname(String dutyname) {
		this.dutyname = dutyname;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
}
