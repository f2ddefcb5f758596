package com.jalnovia.biframe.privilege.model;

import java.io.Serializable;

/**
 * Login settings of a user: param1 "1" binds the user to the address param2; param3 and param4 are
 * the first and last hour of the day the user may log in.
 */
public class UserUserExt implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;

	private String param1;

	private String param2;

	private String param3;

	private String param4;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public String getParam4() {
		return param4;
	}

	public void setParam4(String param4) {
		this.param4 = param4;
	}
}
