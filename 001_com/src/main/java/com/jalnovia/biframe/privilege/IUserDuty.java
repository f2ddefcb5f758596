package com.jalnovia.biframe.privilege;

/**
 * A duty (post) held in a city.
 */
public interface IUserDuty {

	public String getDutyid();

	public String getCityid();
}
