/*
 * Deduplicates user_oper_log_detail when run is called. One grouped query finds the duplicate
 * groups, one delete per group is queued as a batch on the same Sqlca handle, and the batch is
 * executed once after every group has been read.
 */
package com.jalnovia.biframe.unilog.hit.servlet;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;
import com.jalnovia.biframe.utils.date.DateUtil;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogCleaner
{
	private static Log log = LogFactory.getLog(LogCleaner.class);
	public LogCleaner()
	{
		super();
	}

	/**
	 * Removes rows of user_oper_log_detail whose logid, tablename, columnname and columnvalue
	 * occur more than once, keeping the one with the smallest detailid of each.
	 */
	public void run()
	{
		log.info("LogCleaner start at "+DateUtil.date2String(new Date(),"yyyy-MM-dd HH:mm:ss"));
		Sqlca sqlca = null;
		try {
			sqlca = new Sqlca(new ConnectionEx());
			// keepid is the smallest detailid of each group: a group with detailids 5, 7 and 9
			// gets keepid 5.
			String strSql = "select logid, tablename, columnname, columnvalue, min(detailid) keepid, count(*) \n"
			     + " from user_oper_log_detail \n"
			     + " group by logid, tablename, columnname, columnvalue \n"
			     + " having count(*)>1";
			sqlca.execute(strSql);
			while(sqlca.next()){
				//删除重复出现的记录，每组保留一条
				strSql = "delete from user_oper_log_detail \n"
				     + " where logid='"+escapeSql(sqlca.getString("logid"))+"'"
				     + " and tablename='"+escapeSql(sqlca.getString("tablename"))+"'"
				     + " and columnname='"+escapeSql(sqlca.getString("columnname"))+"'"
				     // A group of null values is matched with "is null", not with the text null.
				     + (sqlca.getString("columnvalue") == null ? " and columnvalue is null"
				     : " and columnvalue='"+escapeSql(sqlca.getString("columnvalue"))+"'")
				     + " and detailid<>'"+escapeSql(sqlca.getString("keepid"))+"'";
				// The statement is only queued here; for the example it removes rows 7 and 9 and
				// keeps row 5 when executeBatch runs below.
				sqlca.addBatch(strSql);
			}
			int[] count = sqlca.executeBatch();
			// A null array is reported as nothing deleted, while an empty array writes no
			// completion line at all.
			if(count!=null){
				log.info("count="+count.getClass());
				if(count.length > 0){
					 log.info(DateUtil.date2String(new Date(),"yyyy-MM-dd HH:mm:ss")+" clean completed, deleted "+count.length+" records");
				}
			}else{
				 log.info(DateUtil.date2String(new Date(),"yyyy-MM-dd HH:mm:ss")+", clean completed, delete nothing");
			}
		} catch (Exception e) {
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.lc.m2"), e);
			// Any failure, including one from the batch, is logged and rethrown as
			// ServiceException, and finally still closes the handle.
			throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.lc.m2"), e);
		} finally {
			try{
				if(sqlca!=null) sqlca.closeAll();
			}catch(Exception e){
				// Close errors are only logged, so they never replace the outcome of the try
				// block.
				log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.lc.m1")+e.getMessage());
			}
		}
			log.info("--LogCleaner end");
	}	
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Doubling turns it's into it''s, which SQL reads back as the original text; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
}
