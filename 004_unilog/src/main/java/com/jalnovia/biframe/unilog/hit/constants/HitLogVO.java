/*
 * Carries hit-log data in both directions. One group of fields holds a result row: user, resource,
 * client IP, department, hit count and time, role classification and user count. The
 * query-prefixed fields and topNum hold the search criteria passed in. Every member is a plain
 * getter or setter with no checks or conversion, so the object is only as valid as its caller
 * makes it.
 */
package com.jalnovia.biframe.unilog.hit.constants;

public class HitLogVO {
	
	private String userId;
	private String userName;
	/**
	 * Like hitCount, queryResType and topNum, this int field defaults to 0 when never set, so an
	 * unset value cannot be told apart from an explicit zero.
	 */
	private int resourceType;
	private String resourceId;
	private String resourceName;
	private String clientIP;
	private int hitCount;
	private String departemntId;
	private String departmentName;
	/**
	 * The time and the query date range are kept as strings, and no format is parsed or checked
	 * here.
	 */
	private String hitTime;
	private String resourceTypeName;
	private String roleClassifyId;  //角色分组ID
	private String roleClassifyName;  //角色分组名称
	private String userCount;  //用户数量
	private String resourcePath;
	/**
	 * From here on the fields describe the search: operator type and id, resource type and name,
	 * date range, client IP, menu application id and a count limit.
	 */
	private String queryOperatorType;
	private String queryOperatorId;
	private int queryResType;
	private String queryBeginDate;
	private String queryEndDate;
	private String queryResName;
	private String queryClientIP;
	private String queryMenuApplicationId;
	/**
	 * Holds a count limit. It is 0 unless set, and nothing here rejects negative values.
	 */
	private int topNum;

	
	/**
	 * Criteria value for the client IP, kept apart from clientIP, which holds the IP of a result
	 * row.
	 */
	public String getQueryClientIP()
	{
		return queryClientIP;
	}
	public void setQueryClientIP(String queryClientIP)
	{
		this.queryClientIP = queryClientIP;
	}
	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	public String getUserName()
	{
		return userName;
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	public int getResourceType()
	{
		return resourceType;
	}
	public void setResourceType(int resourceType)
	{
		this.resourceType = resourceType;
	}
	public String getResourceId()
	{
		return resourceId;
	}
	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}
	public String getResourceName()
	{
		return resourceName;
	}
	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}
	public String getClientIP()
	{
		return clientIP;
	}
	public void setClientIP(String clientIP)
	{
		this.clientIP = clientIP;
	}
	public int getHitCount()
	{
		return hitCount;
	}
	public void setHitCount(int hitCount)
	{
		this.hitCount = hitCount;
	}
	
	public String getDepartemntId() {
		return departemntId;
	}
	
	/**
	 * Stores and returns the departemntId field under that spelling, so callers must use these
	 * exact accessor names.
	 */
	public void setDepartemntId(String departemntId) {
		this.departemntId = departemntId;
	}
	
	public String getDepartmentName() {
		return departmentName;
	}
	
	/**
	 * The parameter name differs from the field, but the value is stored in departmentName, which
	 * getDepartmentName returns.
	 */
	public void setDepartmentName(String departemntName) {
		this.departmentName = departemntName;
	}
	public String getHitTime()
	{
		return hitTime;
	}
	public void setHitTime(String hitTime)
	{
		this.hitTime = hitTime;
	}
	public String getResourceTypeName()
	{
		return resourceTypeName;
	}
	public void setResourceTypeName(String resourceTypeName)
	{
		this.resourceTypeName = resourceTypeName;
	}
	public String getQueryOperatorType()
	{
		return queryOperatorType;
	}
	public void setQueryOperatorType(String queryOperatorType)
	{
		this.queryOperatorType = queryOperatorType;
	}
	public String getQueryOperatorId()
	{
		return queryOperatorId;
	}
	public void setQueryOperatorId(String queryOperatorId)
	{
		this.queryOperatorId = queryOperatorId;
	}
	public int getQueryResType()
	{
		return queryResType;
	}
	public void setQueryResType(int queryResType)
	{
		this.queryResType = queryResType;
	}
	public String getQueryBeginDate()
	{
		return queryBeginDate;
	}
	public void setQueryBeginDate(String queryBeginDate)
	{
		this.queryBeginDate = queryBeginDate;
	}
	public String getQueryEndDate()
	{
		return queryEndDate;
	}
	public void setQueryEndDate(String queryEndDate)
	{
		this.queryEndDate = queryEndDate;
	}
	public String getQueryResName()
	{
		return queryResName;
	}
	public void setQueryResName(String queryResName)
	{
		this.queryResName = queryResName;
	}
	
	public String getQueryMenuApplicationId()
	{
		return queryMenuApplicationId;
	}
	public void setQueryMenuApplicationId(String queryMenuApplicationId)
	{
		this.queryMenuApplicationId = queryMenuApplicationId;
	}
	/**
	 * @return the resourcePath
	 */
	public String getResourcePath() {
		return resourcePath;
	}
	/**
	 * @param resourcePath the resourcePath to set
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	public String getRoleClassifyId()
	{
		return roleClassifyId;
	}
	public void setRoleClassifyId(String roleClassifyId)
	{
		this.roleClassifyId = roleClassifyId;
	}
	public String getRoleClassifyName()
	{
		return roleClassifyName;
	}
	public void setRoleClassifyName(String roleClassifyName)
	{
		this.roleClassifyName = roleClassifyName;
	}
	public String getUserCount()
	{
		return userCount;
	}
	public void setUserCount(String userCount)
	{
		this.userCount = userCount;
	}
	public int getTopNum()
	{
		return topNum;
	}
	public void setTopNum(int topNum)
	{
		this.topNum = topNum;
	}
	
	
}
