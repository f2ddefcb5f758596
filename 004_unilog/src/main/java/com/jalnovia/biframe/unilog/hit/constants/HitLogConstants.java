/*
 * String codes that select the kind of hit-log query and the kind of statistics. The two groups
 * reuse the values "1" to "3", so the caller's context decides which group a code belongs to.
 */
package com.jalnovia.biframe.unilog.hit.constants;

public class HitLogConstants
{
	
	//查询类型
	public static final String LOG_QUERY_TYPE_USER = "1";  		//账户查询
	public static final String LOG_QUERY_TYPE_GROUP = "2";  	//用戶組查询
	public static final String LOG_QUERY_TYPE_OAUSER = "3";  	//OA用户查询
	public static final String LOG_QUERY_TYPE_DEPARTMENT = "4";	//部门查询
	public static final String LOG_QUERY_TYPE_CITY = "5";		//地市查询
	public static final String LOG_QUERY_TYPE_ROLE_CLASSIFY = "6";		//角色分类查询
	
	//统计类型
	public static final String LOG_SUM_TYPE_USER = "1";  		//账户统计
	public static final String LOG_SUM_TYPE_RESOURCE = "2";  	//资源统计
	public static final String LOG_SUM_TYPE_CLIENTIP = "3";	//客户端IP统计

	
	
}
