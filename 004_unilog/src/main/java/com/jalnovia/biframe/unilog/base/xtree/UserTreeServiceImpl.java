/*
 * Builds the child nodes of a user-group tree: for a parent group it emits one XTreeItem per child
 * group, then one per user in that group. getResourceIdListOfRight supplies both id lists by
 * scanning cached groups or users whose parent matches one of the comma-separated ids. Group names
 * and the has-subgroup test are read by SQL through two Sqlca handles, which are closed in
 * finally. Expandable nodes carry a servlet URL that requests the next level with the same userId
 * and userGroupId.
 */
package com.jalnovia.biframe.unilog.base.xtree;

import com.jalnovia.biframe.common.cache.CacheFilter;
import com.jalnovia.biframe.privilege.IUser;
import com.jalnovia.biframe.privilege.IUserCompany;
import com.jalnovia.biframe.privilege.IUserDuty;
import com.jalnovia.biframe.privilege.IUserGroup;
import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.unilog.base.othercomponent.SpringUtil;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserTreeServiceImpl implements IXtreeGeneratorService {
	private Log log = LogFactory.getLog(UserTreeServiceImpl.class);
	/**
	 * Matches a cached IUserCompany whose parent id, turned into text with + "", equals deptid; a
	 * null parent id becomes "null".
	 */
	static class ParentCompanyFilter extends CacheFilter {
		String deptid;

		ParentCompanyFilter(String id) {
			deptid = id;
		}

		public boolean match(Object obj) {
			if (obj == null) {
				return false;
			}
			return (((IUserCompany) obj).getParentid() + "").equals(deptid);
		}
	}

	/**
	 * Only the tailorStyleUser mode produces items; any other userGroupId returns an empty list.
	 * Any exception inside the try is logged and rethrown as a generic localized Exception.
	 */
	public List genXTreeItems(String userId,String userGroupId,String parentId,Object[] exCompanyids) throws Exception{
		
		List list=new ArrayList();	
		
		Sqlca sqlca = null;
		Sqlca m_sqlca = null;
		IUserGroup loginGroup = SpringUtil.getPrivilegeService().getGroupObject(userId);
		// This runs outside the try, so a failure here propagates unwrapped, and a null group
		// would throw NullPointerException.
		String loginGroupId = loginGroup.getGroupid();
		boolean isSubGroup = false;
		try {
			String title="";			
			boolean	flagFromServer = true;
			String tmpStr="";
			// A null or empty userGroupId defaults to tailorStyleUser, so the branch below runs.
			if("".equals(userGroupId)||null==userGroupId){
				userGroupId = "tailorStyleUser";
			}
			if("tailorStyleUser".equals(userGroupId)){
					//根据登录用户的组获取用户具有的权限组Id列表
					if(parentId.equals(loginGroupId)){
						// At the login group's own level the separator is a raw '&'; deeper levels
						// use the HTML-escaped "&amp;".
						tmpStr = "&";
					}else
					{
						tmpStr ="&amp;";
					}
					// Child groups are those whose parent id equals parentId, and users are those
					// whose group id equals parentId.
					List groupList =getResourceIdListOfRight(parentId,flagFromServer,"userGroup");
					List userList =getResourceIdListOfRight(parentId,flagFromServer,"tailorStyleUser");
					Iterator iterator=groupList.iterator();
					Iterator iteratorUserList=userList.iterator();
					String sql="";
					String strSql="";
					// The name lookup and the child-group probe each use their own handle. Both
					// handles are opened once and reused for every group.
					sqlca = new Sqlca(new ConnectionEx());
					m_sqlca = new Sqlca(new ConnectionEx());
					while(iterator.hasNext()){
					 String groupObject=iterator.next().toString();
					 String groupId=groupObject;
						sql = "select group_name from user_group where group_id='" +  groupId  +   "'";
	   					sqlca.execute(sql);
	   					// If no row is found, the label stays empty.
	   					title = "";
	   					if (sqlca.next())
	   					{
	   						title =  sqlca.getString("group_name");
	   					}
						XTreeItem items=new XTreeItem();
						//判断该组是否有子组
						strSql  = "select * from user_group where parent_id='"+groupId + "'" ;
						m_sqlca.execute(strSql);
						// Any row at all means the group has subgroups, so only the first row is
						// checked.
						if(m_sqlca.next()){
							isSubGroup  = true;
						}
						if(isSubGroup){ 
							items.setItemBehavior("1");
							// With parentId at the login level, tmpStr is "&", so group 10 gives
							// ...?cmd=genXTreeHtml&parentId=10&userId=u1&userGroupId=tailorStyleUser.
							items.setItemSrc(
									"/portal/PortalGenUserXtreeServlet?cmd=genXTreeHtml"
									+ tmpStr
									+ "parentId="
									+groupId 
									+ tmpStr
									+ "userId="
									+ userId
									+ tmpStr
									+ "userGroupId="
									+ userGroupId
									);

						}else{
							//判断该组是否含有用户
							List user=getResourceIdListOfRight(groupId,flagFromServer,"tailorStyleUser");
							// A group without subgroups still expands when users belong to it,
							// using the same URL.
							if(user.size()>0)
							{
								items.setItemBehavior("1");
								items.setItemSrc(
										"/portal/PortalGenUserXtreeServlet?cmd=genXTreeHtml"
										+ tmpStr
										+ "parentId="
										+groupId 
										+ tmpStr
										+ "userId="
										+ userId
										+ tmpStr
										+ "userGroupId="
										+ userGroupId
										);

							}else
							{
								// The src "dept" marks a group node that cannot be expanded.
								items.setItemBehavior("0");
								items.setItemSrc("dept");
							}
						}
						items.setItemLabel(title);
						list.add(items);
						
						// isSubGroup is declared outside the loop. Without this reset, once one
						// group had subgroups, every later group would be marked expandable.
						isSubGroup = false;
					}
					//将用户初始化树节点
					while(iteratorUserList.hasNext()){
						String userObject=iteratorUserList.next().toString();
						String userid=userObject;
						// If the cache lookup returns null, getUsername throws and the catch
						// rethrows the localized exception.
						IUser userObj = (IUser)CacheUtil.getUserCache().getObjectByKey(userid);
						XTreeItem items=new XTreeItem();
						title = userObj.getUsername();
						items.setItemLabel(title);
						items.setItemBehavior("0");
						items.setItemSrc("user");
						// Id and name are escaped for the script's quoted strings.
						items.setItemAction("javascript:onSelectNode1('"+StringEscapeUtils.escapeJavaScript(userObj.getUserid())+"','"+StringEscapeUtils.escapeJavaScript(title)+"','userUser','pid')");
						list.add(items);
					}
				} 
		} catch (Exception e) {
			log.error("", e);
			// The original cause is only logged, so callers see the localized message with no
			// cause attached.
			throw new Exception(LocaleUtil.getLocaleMessage("logService", "uniLog.utsi.m1"));
		}finally{
			// Either handle may still be null if the failure came before it was created.
			if(null != sqlca){
				sqlca.closeAll();
				
			}
			if(null != m_sqlca){
				m_sqlca.closeAll();
			}
		}
		return list;
	}

//获取父页面传递过来的部门Id、用户Id、用户组Id、职务Id等资源Id列表
	public List getResourceIdListOfRight(String parentId, boolean flag,
			String type) {
		// Single quotes are stripped and the ids are split on commas. Every cached object is
		// tested against each id, so an object matching several ids is added once per match. An
		// unknown type yields an empty list, and after an exception whatever was collected so far
		// is returned.
		List list = new ArrayList();
		String parentsTemp = parentId.replaceAll("'", "");
		
		try {
			if (type.equals("company")) {
				String[] parents = parentsTemp.split(",");
				Iterator iterator = CacheUtil.getCompanyCache()
						.getAllCachedObject().iterator(); // 取所有
				while (iterator.hasNext()) {
					IUserCompany company = (IUserCompany) iterator.next();
					for (int i = 0; i < parents.length; i++) {
						// Company and user ids are trimmed and compared as integers. A non-numeric
						// id throws NumberFormatException, which the outer catch turns into an
						// early return.
						if (company.getParentid().intValue() == (new Integer(parents[i].trim())).intValue())// 判断父ID是否是此部门子级
							list.add(company.getDeptid());
					}
				}
			}

			if (type.equals("user")) {
				String[] parents = parentsTemp.split(",");
				Iterator iterator = CacheUtil.getUserCache()
						.getAllCachedObject().iterator();// 取所有
				while (iterator.hasNext()) {
					IUser user = (IUser) iterator.next();
					for (int i = 0; i < parents.length; i++) {
						if (user.getDepartmentid() == (new Integer(parents[i]
								.trim())).intValue())// 循环判断部门ID是否是此部门的人员ID
							list.add(user.getUserid());
					}
				}
			}
			
			if (type.equals("tailorStyleUser")) {
				String[] parents = parentsTemp.split(",");
				Iterator iterator = CacheUtil.getUserCache()
						.getAllCachedObject().iterator();// 取所有
				while (iterator.hasNext()) {
					IUser user = (IUser) iterator.next();
					for (int i = 0; i < parents.length; i++) {
						// Group-based matching compares strings exactly without trimming, so in
						// "1, 2" the id " 2" matches no group.
						if (parents[i].equals(user.getGroupId()))// 判断用户是否属于此组
							list.add(user.getUserid());
					}
				}
			}
			
			if (type.equals("userGroup")) {
				String[] parents = parentsTemp.split(",");
				Iterator iterator = CacheUtil.getGroupCache()
						.getAllCachedObject().iterator();// 取所有
				while (iterator.hasNext()) {
					IUserGroup group = (IUserGroup) iterator.next();
					for (int i = 0; i < parents.length; i++) {
						if (parents[i].equals(group.getParentid())) //判断父Id是否是此组的子组
							list.add(group.getGroupid());
					}
				}
			}
			
			if (type.equals("duty")) {
				String[] parents = parentsTemp.split(",");
				Iterator iterator = CacheUtil.getDutyCache()
						.getAllCachedObject().iterator();// 取所有
				while (iterator.hasNext()) {
					IUserDuty duty = (IUserDuty) iterator.next();
					for (int i = 0; i < parents.length; i++) {
						// If a duty's city id is null, this throws and ends the scan early.
						if (duty.getCityid().equals(parents[i])) //判断职务是否属于此地市
							list.add(duty.getDutyid());
					}
				}
			}
		} catch (Exception excep) {
			// The error is only printed, so callers cannot tell a failed scan from an empty
			// result.
			excep.printStackTrace();
		}
		return list;
	}

}
