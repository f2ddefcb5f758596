package com.jalnovia.biframe.privilege;

/**
 * One right: a resource a user or group may use.
 */
public interface IUserRight {

	public String getResourceId();

	/** The right application that granted this right for a time; null for a standing right. */
	public String getApplyId();

	/** First day of a temporary right (yyyy-MM-dd); null for a standing right. */
	public String getBeginDate();

	/** Last day of a temporary right (yyyy-MM-dd); null for a standing right. */
	public String getEndDate();
}
