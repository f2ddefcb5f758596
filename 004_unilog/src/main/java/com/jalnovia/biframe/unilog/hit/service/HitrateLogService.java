/*
 * Writes hit records to USER_HITRATE_LOG and, on the instance path, to
 * USER_HITERATE_ROLECLASSIFY_LOG for each role classification the user falls under. logHitrate
 * turns the click path into names, logHit inserts the main row with a prepared statement, and
 * logRoleClassifyHit then writes the role-classify rows with the same timestamp, so both tables
 * agree on hit time. Each step opens its own ConnectionEx and closes it in finally, and errors on
 * the instance path are rethrown as RuntimeException. The static logHit is a separate path that
 * builds literal SQL, can reuse a caller's Sqlca, and only logs its errors.
 */
package com.jalnovia.biframe.unilog.hit.service;

import com.jalnovia.biframe.privilege.IMenuItem;
import com.jalnovia.biframe.privilege.IUser;
import com.jalnovia.biframe.privilege.IUserPrivilegeService;
import com.jalnovia.biframe.unilog.base.othercomponent.SpringUtil;
import com.jalnovia.biframe.unilog.base.util.ValidateUtil;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HitrateLogService{
	private static Log log = LogFactory.getLog(HitrateLogService.class);
	/**
	 * A Sqlca passed in stays owned by the caller and is closed here only when this method created
	 * it. resType must parse as an integer after trimming; otherwise the exception is thrown
	 * before execute, so the insert is skipped and only logged. This row carries no path columns.
	 */
	public static void logHit(Sqlca m_sqlca, String userId,String resId,String resType,
   		String userClientIP,String resourceName){
        boolean connComeFromOutSide = true;
       try{
           if(m_sqlca==null){
               connComeFromOutSide = false;
               m_sqlca = new Sqlca(new ConnectionEx());
           }
             // Each string value goes into a single-quoted literal through escapeSql, and the time
             // literal comes from Sqlca.getSql2TimeStamp.
             String strSql = "insert into user_hitrate_log(userid,hittime," +
                               "uniqueId,resourceType,clientaddress,resourcename) values('" +
				               escapeSql(userId)+"',"+m_sqlca.getSql2TimeStamp(new Date())+",'"+
                               escapeSql(resId)+"',"+Integer.parseInt(resType.trim())+",'"+escapeSql(userClientIP)+"','"+escapeSql(resourceName)+"')";
              m_sqlca.execute(strSql);
        } catch(Exception e){
            log.error("", e);
        } finally{
            if(!connComeFromOutSide){
                if(m_sqlca!=null)
                    m_sqlca.closeAll();
            }
        }

    }

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value){
		// A null value stays null and is then concatenated as the text null inside the quotes.
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * 设置URI对应资源路径Id、路径名称
	 */
	public void logHit(String userId,String resId,String resType,
       		String userClientIP,String resourceName,String resourcePath,
       		String resourcePathId){
        SqlcaPst sqlcaPst = null;
        // Taken once, so the main row and every role-classify row share the same HITTIME.
        Timestamp nowTime = new Timestamp(new Date().getTime());
        try{
        	sqlcaPst = new SqlcaPst(new ConnectionEx());
        	String sql = " INSERT INTO USER_HITRATE_LOG(USERID,HITTIME,UNIQUEID,RESOURCETYPE,CLIENTADDRESS," +
        			" RESOURCENAME,RESOURCEPATH,RESOURCEPATHID) VALUES(?,?,?,?,?,?,?,?)";
        	sqlcaPst.setSql(sql);
        	sqlcaPst.setString(1, userId);
        	sqlcaPst.setTimestamp(2, nowTime);
        	sqlcaPst.setString(3, resId);
        	// resType must be a plain integer string; a non-numeric value fails the whole hit with
        	// a RuntimeException and the main row is not inserted.
        	sqlcaPst.setInteger(4, Integer.parseInt(resType));
        	sqlcaPst.setString(5, userClientIP);
        	sqlcaPst.setString(6, resourceName);
        	sqlcaPst.setString(7, resourcePath);
        	sqlcaPst.setString(8, resourcePathId);
            sqlcaPst.execute();
        } catch(Exception e){
            // 包装为运行时异常抛出
           throw new RuntimeException(e);
        } finally{
    		if(null != sqlcaPst){
    			sqlcaPst.closeAll();
    		}
        }
        //记录角色分类访问量LOG
        logRoleClassifyHit(userId,resId,resType,userClientIP,resourceName,resourcePath,resourcePathId,nowTime);
    }

	/**
	 * 转化为资源路径Name
	 */
	public void logHitrate(String userId,String resId,String resType,
       		String userClientIP,String resourceName,String resourcePath){
		String resourcePathName = "";
		String resourcePathId = "";
		// Example: a path 3-7 whose ids resolve to titles A and B is stored with the name A-B and
		// the path id 3-7. Ids with blank titles are left out, and if none resolve, the raw path
		// is kept as the name. A path rejected by assertNumOrLine is stored as the name, with an
		// empty path id.
		if(StringUtils.isNotBlank(resourcePath)){
			if(ValidateUtil.assertNumOrLine(resourcePath)){//匹配记录的数据为资源路径Id,则设置路径Id、由资源Id转化为资源名字
				resourcePathId = resourcePath;
				String[] pathId = resourcePath.split("-");
				for(String id: pathId){
					String title =  SpringUtil.getPrivilegeService()
					.getResourceName(1, 50, id);
					if(StringUtils.isNotBlank(title))
					resourcePathName += title+"-";
				}
				if(StringUtils.isNotBlank(resourcePathName)){
					// Drops the trailing '-' appended after the last title.
					resourcePathName = resourcePathName.substring(0,resourcePathName.length()-1);
				}else{
					resourcePathName=resourcePath;
				}
			}else{//直接为资源路径Name,则不记录路径Id
				resourcePathName=resourcePath;
			}
		}
		logHit( userId, resId, resType,
	       		userClientIP, resourceName, resourcePathName,
	       		 resourcePathId);
	}

    //记录角色分类点击量
    private void logRoleClassifyHit(String userId,String resId,
    		String resType,String userClientIP,String resourceName,
    		String resourcePath,String resourcePathId, Timestamp nowTime){
    	IUserPrivilegeService userPrivilegeService = SpringUtil.getPrivilegeService();
    	// 记录应用ID
    	String applicationId = "";
    	// For resType 50 the menu item's application id is looked up; a bad id or lookup error is
    	// only logged at info level and leaves the id empty.
    	if("50".equals(resType)) {
			// 资源类型为菜单节点，则记录该节点的应用ID
			try {
				IMenuItem item = userPrivilegeService.getMeunItemById(Integer.parseInt(resId
						.trim()));
				if (null != item) {
					applicationId = item.getApplicationId();
				}
			} catch (Exception e) {
				log.info("", e);
			}
		}

    	SqlcaPst sqlcaPst = null;
    	try{

			sqlcaPst = new SqlcaPst(new ConnectionEx());

			StringBuffer sb = new StringBuffer();
			// 判断是否为管理员
			boolean isAdmin = userPrivilegeService.isAdminUser(userId);
			// For an admin, one INSERT ... SELECT writes a row for every row of USER_ROLE_CLASSIFY
			// and binds the same nine values to each.
			if (isAdmin) {// 是管理员，则记录到所有角色分类
				sb = new StringBuffer();
				sb.append(" insert into USER_HITERATE_ROLECLASSIFY_LOG(ROLE_CLASSIFY_ID, USERID, HITTIME, CLIENTADDRESS, ");
				sb.append(" RESOURCETYPE, UNIQUEID, RESOURCENAME, RESOURCEPATH, RESOURCEPATHID, APPLICATION_ID ) ");
				sb.append(" SELECT CLASSIFY_ID"); //角色分类
				sb.append(",?,?,?,?,?,?,?,?,? ");
				sb.append(" FROM USER_ROLE_CLASSIFY ");	//插入记录
				sqlcaPst.setSql(sb.toString());
				sqlcaPst.setString(1, userId);				 //用户ID
				sqlcaPst.setTimestamp(2, nowTime);	//点击时间
				sqlcaPst.setString(3, userClientIP);		 //IP地址
				sqlcaPst.setInteger(4, Integer.parseInt(resType)); //资源类型
				sqlcaPst.setString(5, resId.trim());			 //记录Id
				sqlcaPst.setString(6, resourceName);		 //记录Name
				sqlcaPst.setString(7, resourcePath);			 //记录路径
				sqlcaPst.setString(8, resourcePathId);		 //记录路径Id
				sqlcaPst.setString(9, applicationId); // 应用ID
				sqlcaPst.execute();
			} else {//不是管理员，则需记录到角色分类Id的父Id

				//先从角色分配表、分组角色分配表中查出角色分类
				Set<String> classifyId = new HashSet<String>();

				//从角色权限分配表中查询角色分类
				sb = new StringBuffer();
				// Classification ids from direct role grants, group role grants and roles created
				// by the user's group go into one set, so an id found by several queries is
				// written once. The same SqlcaPst is reused for each statement in turn.
				sb.append(" SELECT UR.CLASSIFY_ID FROM USER_ROLE_MAP URM LEFT JOIN USER_ROLE UR ON  URM.ROLE_ID=UR.ROLE_ID ");
				sb.append(" WHERE URM.USERID=? ");
				sqlcaPst.setSql(sb.toString());
				sqlcaPst.setString(1, userId);
				sqlcaPst.execute();
				while(sqlcaPst.next()){
					classifyId.add(sqlcaPst.getString("CLASSIFY_ID"));
				}

				//从分组角色权限分配表中查询角色分类
				String groupId = "";
				// With no user found, groupId stays empty and is still bound into both group
				// queries.
				IUser user = userPrivilegeService.getUser(userId);
				if(null != user) {
					groupId = user.getGroupId();
				}
				sb = new StringBuffer();
				sb.append(" SELECT UR.CLASSIFY_ID FROM GROUP_ROLE_MAP GRM LEFT JOIN  USER_ROLE  UR ON  GRM.ROLE_ID=UR.ROLE_ID ");
				sb.append(" WHERE GRM.GROUP_ID=? ");
				sqlcaPst.setSql(sb.toString());
				sqlcaPst.setString(1, groupId);
				sqlcaPst.execute();
				while(sqlcaPst.next()){
					classifyId.add(sqlcaPst.getString("CLASSIFY_ID"));
				}

				// 如查询创建人所属组
				sb = new StringBuffer();
				sb.append(" SELECT UR.CLASSIFY_ID FROM USER_ROLE UR WHERE UR.CREATE_GROUP=? ");
				sqlcaPst.setSql(sb.toString());
				sqlcaPst.setString(1, groupId);
				sqlcaPst.execute();
				while(sqlcaPst.next()){
					classifyId.add(sqlcaPst.getString("CLASSIFY_ID"));
				}

				//根据所有查询到的角色分类，获取所有的父Id包括自己
				Set<String> result = new HashSet<String>();
				// Expands each id to itself plus all its ancestors; because the result set is
				// shared, a common ancestor is inserted only once.
				Iterator it = classifyId.iterator();
				while(it.hasNext()){
					String roleClassifyId = (String)it.next();
					getAllParentClassifyId(roleClassifyId,result);
				}

				//把所有包含的角色分类的访问量写入角色访问量中
				it = result.iterator();
				// One insert for each classification in the expanded set; an empty set writes no
				// role-classify rows.
				while(it.hasNext()){
					String roleClassifyId = (String)it.next();
					sb = new StringBuffer();
					sb.append(" insert into USER_HITERATE_ROLECLASSIFY_LOG(ROLE_CLASSIFY_ID, USERID, HITTIME, CLIENTADDRESS, ");
					sb.append(" RESOURCETYPE, UNIQUEID, RESOURCENAME, RESOURCEPATH, RESOURCEPATHID,APPLICATION_ID) ");
					sb.append(" VALUES(?,?,?,?,?,?,?,?,?,?) ");
					sqlcaPst.setSql(sb.toString());
					sqlcaPst.setString(1, roleClassifyId);		 //角色分类
					sqlcaPst.setString(2, userId);				 //用户ID
					sqlcaPst.setTimestamp(3, nowTime);	//点击时间
					sqlcaPst.setString(4, userClientIP);		 //IP地址
					sqlcaPst.setInteger(5, Integer.parseInt(resType)); //资源类型
					sqlcaPst.setString(6, resId.trim());			 //记录Id
					sqlcaPst.setString(7, resourceName);		 //记录Name
					sqlcaPst.setString(8, resourcePath);			 //记录路径
					sqlcaPst.setString(9, resourcePathId);		 //记录路径Id
					sqlcaPst.setString(10, applicationId);
					sqlcaPst.execute();
				}
			}
    	} catch(Exception e){
            // 包装为运行时异常抛出
           throw new RuntimeException(e);
        } finally{
    		if(null != sqlcaPst){
    			sqlcaPst.closeAll();
    		}
        }
    }

    /**
     * 获取数据库中所有包含自己的父角色分类ID
     * @param classifyId
     * @param result
     */
    private void getAllParentClassifyId(String classifyId,Set<String> result){

    	// Blank ids are ignored, including a null CLASSIFY_ID from the LEFT JOIN when a role map
    	// has no matching role row.
    	if(StringUtils.isBlank(classifyId)){
    		return;
    	}
    	// add returns false for an id already in result, which stops the recursion, so shared or
    	// cyclic parents are queried only once. Example: C with parent P, and P with parent -1,
    	// gives {C, P}, because the query filters out the -1 parent.
    	boolean isAdded = result.add(classifyId);

    	if(isAdded){
	    	SqlcaPst sqlca = null;
	    	try{
		    	// Each level opens its own connection and keeps it open while the recursive calls
		    	// for its parents run.
		    	sqlca = new SqlcaPst(new ConnectionEx());
		    	String sql = " SELECT URC.PARENT_ID FROM USER_ROLE_CLASSIFY URC WHERE CLASSIFY_ID=? AND PARENT_ID !='-1' ";
		    	sqlca.setSql(sql);
		    	sqlca.setString(1, classifyId);
		    	sqlca.execute();
		    	while(sqlca.next()){
		    		getAllParentClassifyId(sqlca.getString("PARENT_ID"),result);
		    	}
	    	} catch(Exception e){
	            // 包装为运行时异常抛出
	           throw new RuntimeException(e);
	        } finally{
	    		if(null != sqlca){
	    			sqlca.closeAll();
	    		}
	        }
    	}
    }

}
