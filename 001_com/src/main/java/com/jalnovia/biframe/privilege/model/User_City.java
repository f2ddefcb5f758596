/*
 * Serializable bean of a city: its own id and name plus two data-model ids, each read and written
 * through a plain getter and setter with no checks. It has no equals or hashCode, so instances
 * compare by identity.
 */
package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.ICity;

import java.io.Serializable;

/**
 * A city as WebOS sends it; dmCityId and dmCountyId are its ids in the data model.
 */
public class User_City implements ICity, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids are held as text, so no numeric range or parsing applies, and any of them may be null.
	 */
	private String cityId;
	private String cityName;
	private String dmCityId;
	private String dmCountyId;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDmCityId() {
		return dmCityId;
	}

	public void setDmCityId(String dmCityId) {
		this.dmCityId = dmCityId;
	}

	public String getDmCountyId() {
		return dmCountyId;
	}

	public void setDmCountyId(String dmCountyId) {
		this.dmCountyId = dmCountyId;
	}
}
