package com.jalnovia.biframe.privilege;

/**
 * A company or department; companies form a tree through the parent id.
 */
public interface IUserCompany {

	public Integer getDeptid();

	public Integer getParentid();

	public String getTitle();

	public String getServiceCode();
}
