package com.jalnovia.biframe.privilege;

/**
 * A city or county with its dm-city ids.
 */
public interface ICity {

	public String getCityId();

	public String getCityName();

	public String getDmCityId();

	public String getDmCountyId();
}
