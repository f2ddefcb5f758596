package com.jalnovia.biframe.privilege.sysmanage.model;

/**
 * What a login policy checks: the user and the address the login comes from.
 */
public class LoginInfo {

	private String userId;

	private String clientIp;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
}
