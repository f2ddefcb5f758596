package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.ICity;
import com.jalnovia.biframe.privilege.IMenuItem;
import com.jalnovia.biframe.privilege.IUser;
import com.jalnovia.biframe.privilege.IUserCompany;
import com.jalnovia.biframe.privilege.IUserGroup;
import com.jalnovia.biframe.privilege.IUserRight;

/**
 * Reply holder for privilege calls. Only resultDesc starts non-null; every other object or list
 * stays null until set, and haveOperRight and isAdminUser start false.
 */
public final class RespMsg {
	/**
	 * parseRespMsg fills only this field, and callers call getCode() on it with no null check.
	 */
	private ResultDesc resultDesc = new ResultDesc();
	/**
	 * @return the resultDesc
	 */
	public ResultDesc getResultDesc() {
		return resultDesc;
	}
	/**
	 * @param resultDesc the resultDesc to set
	 */
	public void setResultDesc(ResultDesc resultDesc) {
		// Setting null here makes later getResultDesc().getCode() calls throw
		// NullPointerException.
		this.resultDesc = resultDesc;
	}
	private IUser user_user = null;
	/**
	 * Getter is isAdminUser() and setter is setAdminUser(), so bean tools see the property as
	 * adminUser, not as the field name.
	 */
	private boolean  isAdminUser ;
	private java.util.List<IMenuItem> allMenuItem = null;
	private java.util.List<IUserGroup> subGroups = null;
	private java.util.List<IUser> subUsers = null;
	private IUserGroup user_group = null;
	private IUserCompany user_company = null;
	private java.util.List<IUser> allUsers = null;//所有用户
	private java.util.List<IUserCompany> allUserCompany = null;
	/**
	 * Kept as one raw String; nothing here splits or checks it.
	 */
	private String dmCityIds ;//业务权限
	private java.util.List<ICity> allCitys = null;
	private ICity userCity = null;
	private IMenuItem menuitem = null;
	 /**
	  * A reply that never sets this reads as having no operation right.
	  */
	 private boolean haveOperRight = false;//操作是否有权限
	 /**
	  * The setters store the caller's list reference, so later changes to that list show through
	  * here.
	  */
	 private java.util.List<IUserRight> myRight = null;//权限列表 其中已指定权限说明 有权限与无权限的区别
	
	
	public IUser getUser_user() {
		return this.user_user;
	}
	public void setUser_user(IUser user) {
		this.user_user = user;
	}
	
	public boolean isAdminUser() {
		return this.isAdminUser;
	}
	public void setAdminUser(boolean value) {
		this.isAdminUser = value;
	}
	
	public java.util.List<IMenuItem> getAllMenuItem() {
		return this.allMenuItem;
	}
	public void setAllMenuItem(java.util.List<IMenuItem> items) {
		this.allMenuItem = items;
	}
	
	public java.util.List<IUserGroup> getSubGroups() {
		return this.subGroups;
	}
	public void setSubGroups(java.util.List<IUserGroup> groups) {
		this.subGroups = groups;
	}
	
	public java.util.List<IUser> getSubUsers() {
		return this.subUsers;
	}
	public void setSubUsers(java.util.List<IUser> users) {
		this.subUsers = users;
	}
	
	public IUserGroup getUserGroup() {
		return this.user_group;
	}
	public void setUserGroup(IUserGroup group) {
		this.user_group = group;
	}
	
	public IUserCompany getUserCompany() {
		return this.user_company;
	}
	public void setUserCompany(IUserCompany company) {
		this.user_company = company;
	}
	
	/**
	 * @return the allUsers
	 */
	public java.util.List<IUser> getAllUsers() {
		return allUsers;
	}
	/**
	 * @param allUsers the allUsers to set
	 */
	public void setAllUsers(java.util.List<IUser> allUsers) {
		this.allUsers = allUsers;
	}
	
	/**
	 * @return the allUserCompany
	 */
	public java.util.List<IUserCompany> getAllUserCompany() {
		return allUserCompany;
	}
	/**
	 * @param allUserCompany the allUserCompany to set
	 */
	public void setAllUserCompany(java.util.List<IUserCompany> allUserCompany) {
		this.allUserCompany = allUserCompany;
	}
	
	/**
	 * @return the dmCityIds
	 */
	public String getDmCityIds() {
		return dmCityIds;
	}
	/**
	 * @param dmCityIds the dmCityIds to set
	 */
	public void setDmCityIds(String dmCityIds) {
		this.dmCityIds = dmCityIds;
	}
	
	/**
	 * @return the allCitys
	 */
	public java.util.List<ICity> getAllCitys() {
		return allCitys;
	}
	/**
	 * @param allCitys the allCitys to set
	 */
	public void setAllCitys(java.util.List<ICity> allCitys) {
		this.allCitys = allCitys;
	}
	
	/**
	 * @return the userCity
	 */
	public ICity getUserCity() {
		return userCity;
	}
	/**
	 * @param userCity the userCity to set
	 */
	public void setUserCity(ICity userCity) {
		this.userCity = userCity;
	}
	
	/**
	 * @return the menuitem
	 */
	public IMenuItem getMenuitem() {
		return menuitem;
	}
	/**
	 * @param menuitem the menuitem to set
	 */
	public void setMenuitem(IMenuItem menuitem) {
		this.menuitem = menuitem;
	}
	
	/**
	 * @return the haveOperRight
	 */
	public boolean isHaveOperRight() {
		return haveOperRight;
	}
	/**
	 * @param haveOperRight the haveOperRight to set
	 */
	public void setHaveOperRight(boolean haveOperRight) {
		this.haveOperRight = haveOperRight;
	}
	
	/**
	 * @return the myRight
	 */
	public java.util.List<IUserRight> getMyRight() {
		return myRight;
	}
	/**
	 * @param myRight the myRight to set
	 */
	public void setMyRight(java.util.List<IUserRight> myRight) {
		this.myRight = myRight;
	}
	
}
