/*
 * Declares lookups of users, groups, companies, departments, cities, menus and access rights, plus
 * two updates to a staff record. Every method returns its result as a String, so callers must read
 * success, failure or data out of that text themselves.
 */
package com.ralsarex.bi3.webosInterface.service;

public interface IWebosUserPrivilegeService {
	public String getUser(String userId);
	
	/**
	 * The admin check also comes back as a String rather than a boolean.
	 */
	public String isAdminUser(String staffId);
	
	public String getRight(String userId, int roleType, int resourceType);
	
	public String getAllMenuItem(String appId, String userId);
	
	public String getMeunItemById(Integer menuId);
	
	public String getAllSubGroupsByUserId(String groupId);
	
	public String getAllSubUsersByUserId(String userId);
	
	public String getUserGroupById(String groupId);
	
	public String getUsersByGroupId(String groupId);
	
	/**
	 * Asks whether a user may perform one operation within one module; the answer arrives as a
	 * String.
	 */
	public String haveOperRight(String userId, String moduleId,String operId);
	
	public String getUserCompanyById(String companyId);
	
	public String getSubMenuItemById(Integer menuId,String userId,boolean isCascade);
	
	public String getAllUsers();
	
	public String getUsersOfDepartment(int deptId);
	
	public String getAllUserCompany();
	
	public String getUserDmCity(String userId,String dmType);
	
	public String getAllCity();
	
	public String getSubCitysById(String cityRegionID);
	
	public String getCityByUser(String staffID);
	
	public String getCityByCityID(String cityId);
	
	public String getDmCity(String userId,String resourceId, String dmType, String dbType);
	
	public String getShowDmCity(String userId,String resourceId,String dmType, String dbType);
	
	public String getCityByDmCity(String dmCityId,String dmType);
	
	public String getSubCompanyById(String departmentId);
	
	public String getUserCurrentCity(String userId);
	
	/**
	 * Takes an array of staff ids so several users are looked up in one call.
	 */
	public String getUserList(String[] staffIds);
	
	public String getUserForCAS(String staffId);
	
	/**
	 * This method and updateStaffState below are the only methods here that change stored data.
	 */
	public String updateStaffPwd(String staffId,String pwd);
	
	public String updateStaffState(String staffId,String staffState);
	
	public String getShowTreeRight(String staffId,int resourceType);
	
	public String getUserDept(String userId);
	
}
