/*
 * Timer task that rebuilds per-menu-item hit totals in user_hit_count from user_hitrate_log. It
 * counts hits for each uniqueid that matches a sys_menu_item id with resource type 50. For each
 * such id it then counts distinct users and inserts or updates one user_hit_count row holding both
 * numbers. Any exception is printed and ends the run, and the three handles are closed in finally.
 */
package com.jalnovia.biframe.unilog.hit.service;

import com.jalnovia.biframe.service.ITimerTask;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserHitTask implements ITimerTask
{
	private static Log log = LogFactory.getLog(UserHitTask.class);

	public UserHitTask()
	{
		super();
	}
	
	public void run() {
		Sqlca m_Sqlca=null;
		Sqlca m_countSqlca=null;
		Sqlca m_writeSqlca=null;
		try {
			 // Three handles, so the outer loop over m_Sqlca is not disturbed by per-row reads on
			 // m_countSqlca and writes on m_writeSqlca.
			 m_Sqlca = new Sqlca(new ConnectionEx("portal", "config/aibi_portal/portal.properties",
				"JDBC_AIOMNI_PORTAL"));
			 m_countSqlca = new Sqlca(new ConnectionEx("portal", "config/aibi_portal/portal.properties",
				"JDBC_AIOMNI_PORTAL"));
			 m_writeSqlca = new Sqlca(new ConnectionEx("portal", "config/aibi_portal/portal.properties",
				"JDBC_AIOMNI_PORTAL"));
			String tableName="user_hitrate_log";
			if(null==tableName || tableName.length()<1){
				tableName="user_hitrate_log";
			}

			// Example: menu item 12 with 30 matching log rows yields unid '12' and hitnum 30.
			String strSql = " select a.uniqueid unid,count(*) hitnum from "
				+ tableName+" a,sys_menu_item b where a.resourcetype=50"
				+ " and a.uniqueid="+m_Sqlca.getSql_intTochar("b.menuitemid")
				+" group by a.uniqueid";
			
			log.debug("strSql1:"+strSql);
			m_Sqlca.execute(strSql);
			String m_uniqueID = "";
			int hitnumber = 0;
			int isUpdate = 0;
			int usernumber = 0;
				while (m_Sqlca.next()) {
					m_uniqueID = m_Sqlca.getString("unid");
					hitnumber = m_Sqlca.getInt("hitnum");
					// Integer.parseInt makes a non-numeric uniqueid throw, which ends the whole
					// run in the catch below and leaves later ids unprocessed.
					strSql = "select count(distinct(userid)) usernum from " + tableName + " where uniqueid='"
							+ Integer.parseInt(m_uniqueID) + "'";
					log.debug("strSql2:"+strSql);
					m_countSqlca.execute(strSql);
					// An aggregate without group by returns one row, so usernumber becomes this
					// id's distinct user count, such as 4 for menu item 12.
					while (m_countSqlca.next()) {
						usernumber = m_countSqlca.getInt("usernum");
					}
					strSql = "select count(*) uniqueidnum from user_hit_count where uniqueid='"
						+ Integer.parseInt(m_uniqueID) + "'";
					log.debug("strSql3:"+strSql);
					m_countSqlca.execute(strSql);
					// This count also returns one row: 0 means no total exists yet and one is
					// inserted, otherwise the existing row is overwritten, giving ('12', 30, 4) in
					// the example.
					while (m_countSqlca.next()) {
						isUpdate = m_countSqlca.getInt("uniqueidnum");
						if (isUpdate == 0) {
							strSql = "insert into user_hit_count(uniqueid,count,count_num) values ('" + m_uniqueID
									+ "',"+hitnumber+","+usernumber+")";
							log.debug("strSql4:"+strSql);
							m_writeSqlca.execute(strSql);
						} else {
							strSql = "update user_hit_count set count="+hitnumber+",count_num="+usernumber+" where uniqueid='"
									+ m_uniqueID + "'";
							log.debug("strSql5:"+strSql);
							m_writeSqlca.execute(strSql);
						}
					}

				
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Each handle is closed on its own; the null checks cover a failure while the later
			// handles were still being opened.
			if (m_Sqlca != null) m_Sqlca.closeAll();
			if (m_countSqlca != null) m_countSqlca.closeAll();
			if (m_writeSqlca != null) m_writeSqlca.closeAll();
		}
	}
	
	public void cancel()
	{
	}
}
