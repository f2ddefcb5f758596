package com.jalnovia.biframe.privilege.sysmanage.model;

import com.jalnovia.biframe.privilege.IUserRight;

import java.io.Serializable;

/**
 * A right: the operator (user or group) may use the resource of the given role and resource type.
 * A temporary right, granted by a right application, also carries the application's id and the
 * days it runs.
 */
public class Right implements IUserRight, Serializable {

	private static final long serialVersionUID = 1L;

	private String operatorId;
	private int roleType;
	private int resourceType;
	private String resourceId;
	private String applyId;
	private String beginDate;
	private String endDate;

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
