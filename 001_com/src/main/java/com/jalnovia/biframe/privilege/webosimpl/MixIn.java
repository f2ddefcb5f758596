/*
 * Jackson mix-in whose @JsonIgnore accessors make the target class skip EMail and StatusDesc
 * properties.
 */
package com.jalnovia.biframe.privilege.webosimpl;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 用于反序列化时忽略属性
 *
 */
abstract class MixIn {
	@JsonIgnore
	public abstract String getEMail();
	@JsonIgnore
	public abstract void setEMail(String email);
	@JsonIgnore
	public abstract String getStatusDesc();
}
