/*
 * Serializable bean of a company: numeric deptid and parentid, a title and a service code, with
 * plain getters and setters. It has no checks and no equals or hashCode.
 */
package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.IUserCompany;

import java.io.Serializable;

/**
 * A company as WebOS sends it and as the USER_COMPANY table holds it.
 */
public class User_Company implements IUserCompany, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Integer, so the getter may return null. A caller unboxing it to int would then throw
	 * NullPointerException.
	 */
	private Integer deptid;
	private Integer parentid;
	private String title;
	private String serviceCode;

	public Integer getDeptid() {
		return deptid;
	}

	public void setDeptid(Integer deptid) {
		this.deptid = deptid;
	}

	public Integer getParentid() {
		return parentid;
	}

	public void setParentid(Integer parentid) {
		this.parentid = parentid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
}
