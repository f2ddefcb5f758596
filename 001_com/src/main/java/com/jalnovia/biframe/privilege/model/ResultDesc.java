package com.jalnovia.biframe.privilege.model;

import java.io.Serializable;

/**
 * Result of a WebOS call: code 0 means success, any other code is a refusal explained by desc.
 */
public class ResultDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String desc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
