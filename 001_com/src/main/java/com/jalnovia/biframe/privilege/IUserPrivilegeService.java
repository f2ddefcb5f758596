/*
 * Declares the privilege system's lookups and updates: users, groups, roles, companies, cities,
 * duties, menu items, rights, right applications, preferences and published menus. Results come
 * back as the framework's model interfaces (IUser, IUserGroup, IUserRight, ICity and others), so
 * callers depend only on those getters and not on concrete classes. Most ids are passed as String,
 * but some are numbers: getUsersOfDepartment takes an int department id and the menu methods take
 * Integer or int menu ids. Right applications are handled by doCreateApply, doAffirmApply,
 * getTempRightsByApplyId and getApplyById.
 */
package com.jalnovia.biframe.privilege;

import com.jalnovia.biframe.exception.ServiceException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.struts.util.LabelValueBean;

/**
 * User privilege service: users, groups, companies, cities, menus and rights of the privilege
 * system. Failures are reported as the unchecked ServiceException.
 */
public interface IUserPrivilegeService {

	/**
	 * ServiceException extends RuntimeException, so the throws clauses in this interface only
	 * document it. Callers are not forced to catch it, and methods that omit the clause can still
	 * throw it.
	 */
	public IUser getUser(String userId) throws ServiceException;

	public List<IUser> getUsersOfDepartment(int departmentId) throws ServiceException;

	public List<IUser> getUsersByGroupId(String groupId) throws ServiceException;

	public List<IUser> getUserList(List<String> userIds) throws ServiceException;

	public String getUserSensitiveLevel(String userId) throws ServiceException;

	public IUserGroup getGroupObject(String userId) throws ServiceException;

	public String getUserCurrentCity(String userid) throws ServiceException;

	public String getUserDmCity(String userId, String dmType) throws ServiceException;

	public IUserExt getUserExt(String userid) throws ServiceException;

	public boolean isAdminUser(String userid) throws ServiceException;

	public List<IUser> getMapUsers(String userId, int resourceType, String relationType) throws ServiceException;

	public String getDmCity(String userId, String resourceId, String dmType, String dbType) throws ServiceException;

	public String getShowDmCity(String userId, String resourceId, String dmType, String dbType) throws ServiceException;

	/**
	 * There are two getRight overloads: this one also takes roleType, and the one further down
	 * takes only userId and resourceType.
	 */
	public List<IUserRight> getRight(String userId, int roleType, int resourceType) throws ServiceException;

	public List<IUserRight> getRightByOperation(String userId, int roleType, int resourceType, String operationType) throws ServiceException;

	/**
	 * This is one of three haveRightByUserId overloads. This one takes roleType and resourceType,
	 * the next takes a whole IUserRight, and a later one drops roleType. Their argument lists
	 * differ in count or type, so each call resolves to exactly one overload.
	 */
	public boolean haveRightByUserId(String userid, int roleType, int resourceType, String resourceId) throws ServiceException;

	public boolean haveRightByUserId(String userId, IUserRight right) throws ServiceException;

	public List<LabelValueBean> getRoleType() throws ServiceException;

	public List<LabelValueBean> getResourceTypeByRoleType(int roleType) throws ServiceException;

	public List<IUserRole> getAllRoles(String userid, int roleType, int resourceType) throws ServiceException;

	public List<IUserGroup> getAllSubGroupsByUserId(String userId) throws ServiceException;

	public List<IUser> getAllSubUsersByUserId(String userId) throws ServiceException;

	public Collection<IUserApplication> getAllApplications() throws ServiceException;

	public String getResourceName(int roleType, int resourceType, String resourceId) throws ServiceException;

	public List<IUserPreferForm> getUserPreferList(String userID) throws ServiceException;

	public void saveUserPrefer(String userId, String preferid, String preferValuedesc) throws ServiceException;

	public List<String> getPreferDescListByPreferType(String userID, String preferId) throws ServiceException;

	public List<IUser> getAllUsers() throws ServiceException;

	public IUserGroup getUserGroupById(String groupId) throws ServiceException;

	public List<IUserGroup> getValidChildGroups(String groupId) throws ServiceException;

	public List<IUserGroup> getUserGroupByUserId(List<String> userIdList) throws ServiceException;

	public List<IUserGroup> getAllUserGroup() throws ServiceException;

	public IUserRole getUserRoleById(String roleId) throws ServiceException;

	public List<IUserRole> getAllUserRole() throws ServiceException;

	public List<IUserRole> getUserRole(String userId, String selfOrGroup) throws ServiceException;

	public List<IGroupRoleMap> getGroupRoleMapList() throws ServiceException;

	public IUserCompany getUserCompanyById(String companyId) throws ServiceException;

	public List<IUserCompany> getUserCompanyByName(String companyName) throws ServiceException;

	public List<IUserCompany> getAllUserCompany() throws ServiceException;

	public ICity getCityByCityID(String cityId) throws ServiceException;

	public List<ICity> getAllCity() throws ServiceException;

	/**
	 * The id is an Integer, the same type that IMenuItem.getMenuItemId returns, so a menu item's
	 * own id can be passed straight back in.
	 */
	public IMenuItem getMeunItemById(Integer menuItemId) throws ServiceException;

	public ISysResourceType getResourceTypeByRoleRes(int roleType, int resourceType) throws ServiceException;

	public IUserDuty getUserDutyById(String dutyId) throws ServiceException;

	public List<ICity> getCityByUser(String userId) throws ServiceException;

	public String getAllCityID(String strRoles, boolean bTopLevel) throws ServiceException;

	public List<IMenuItem> getAllMenuItem(String userId) throws ServiceException;

	public List<ICity> getSubCitysById(String parentCityId) throws ServiceException;

	public List<IUserCompany> getSubCompanyById(String deptId) throws ServiceException;

	/**
	 * Several methods from here on declare no throws clause. ServiceException is unchecked, so
	 * this makes no difference to how callers must handle failures.
	 */
	public List<IMenuItem> getSubMenuItemById(Integer menuItemId, String userId, boolean isCascade);

	public boolean isPwdNeedChange(String userId);

	public boolean isPwdChangedByOthers(String userId);

	public boolean isUserLegal(String userID, String password);

	public long getUserAmount();

	/**
	 * Page size and page number are passed as text, not as numbers, so the caller must format them
	 * before the call.
	 */
	public List<IUser> getUsersByPage(String pageSize, String pageNum);

	public IUserCompany getUserDept(String userId) throws ServiceException;

	public List<IUserRight> getRight(String userId, int resourceType) throws ServiceException;

	public boolean haveOperRight(String userId, String functionId, String actionId);

	public List<IUserRight> getPrivacyRights(String userId);

	public boolean haveRightByUserId(String userid, int resourceType, String resourceId) throws ServiceException;

	public boolean haveOperateRight(String userId, int resourceType, String resourceId, String operationKey) throws ServiceException;

	public void saveRight(String operatorId, int operatorType, int resourceType, String resourceId, int accessType, String controlType) throws ServiceException;

	/**
	 * Takes the proposer, the begin and end dates, the apply type and the rights requested, and
	 * returns a String. The later application methods identify an application by a String applyId.
	 */
	public String doCreateApply(String proposerId, String beginDate, String endDate, String applyType, List<IUserRight> rightList) throws ServiceException;

	public void doAffirmApply(String applyId, String code) throws ServiceException;

	public Collection<IUserRight> getTempRightsByApplyId(String applyId) throws ServiceException;

	public IUserRightApply getApplyById(String applyId) throws ServiceException;

	/**
	 * Unlike the other methods, this one declares the checked Exception, so every caller must
	 * catch it or declare it.
	 */
	public List<IUserExtInfo> getUserExtInfo(String userId) throws Exception;

	public String encryption(String text);

	public String decryption(String text);

	public List<IUserRight> getShowTreeRight(String userId, int resourceType);

	public ICity getCityByDmCity(String dmCityId, String dmType) throws ServiceException;

	/**
	 * addPublishMenu and modPublishMenu take the same parameters and report their outcome as a
	 * boolean rather than by throwing. The parent menu id is an int here, while
	 * IMenuItem.getParentId returns an Integer.
	 */
	public boolean addPublishMenu(int pMenuId, String resType, String resId, String menuName, String menuUrl, String userId, String[] roleIds);

	/**
	 * Identifies the published menu only by the resType and resId pair that was given to
	 * addPublishMenu.
	 */
	public boolean deletePublishMenu(String resType, String resId);

	public List<IMenuItem> getMenuItemList(String userId,Map<String,String> params) throws ServiceException;

	/**
	 * Takes an IUser object rather than a user id, unlike getUserDutyById.
	 */
	public IUserDuty getUserDutyByUser(IUser user) throws ServiceException;

	public boolean modPublishMenu(int pMenuId, String resType, String resId, String menuName, String menuUrl, String userId, String[] roleIds);

	public String queryFolderList(int menuItemId);
}
