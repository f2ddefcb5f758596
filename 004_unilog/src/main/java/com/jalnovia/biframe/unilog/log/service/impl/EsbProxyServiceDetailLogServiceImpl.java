/*
 * Wraps the ESB detail-log DAO and prepares its paged results for display. getPagedList gets the
 * page Map from the DAO, then edits each record under "result" in place: it fills the requester's
 * name from the user cache and adds string copies of the two timestamps and the two CLOB messages.
 * It returns that same Map. Both converters are public and return an empty string for null input.
 */
package com.jalnovia.biframe.unilog.log.service.impl;

import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.unilog.log.dao.IEsbProxyServiceDetailLogDao;
import com.jalnovia.biframe.unilog.log.service.IEsbProxyServiceDetailLogService;
import com.jalnovia.biframe.unilog.model.EsbProxyServiceDetailLog;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>描述: 统计ESB所有明细信息</p>
 */
public class EsbProxyServiceDetailLogServiceImpl implements IEsbProxyServiceDetailLogService
{
    private static final Log log = LogFactory.getLog(EsbProxyServiceDetailLogServiceImpl.class);

    private IEsbProxyServiceDetailLogDao esbProxyServiceDetailLogDao;

    //根据条件和起始记录号返回Map
    public Map getPagedList(EsbProxyServiceDetailLog esbLog, int currPage, int pageSize)
    {
        log.debug("in getPagedOperLogs");
        // The DAO is reached through the getter, so setEsbProxyServiceDetailLogDao must have
        // injected it before the first call, or this line throws NullPointerException.
        Map map = getEsbProxyServiceDetailLogDao().getPagedList(esbLog,currPage,pageSize);

        List<EsbProxyServiceDetailLog> list = (List<EsbProxyServiceDetailLog>) map.get("result");
        // The DAO map must hold a List under "result". If it is missing, this loop throws
        // NullPointerException.
        for (EsbProxyServiceDetailLog detailLog : list)
        {
            //根据请求用户ID从缓存获取用户名
            String userName = CacheUtil.getUserCache().getNameByKey(detailLog.getRequestUserId());

            detailLog.setRequestUserName(userName);
            detailLog.setStringValueOfRequestTime(getStringValueOfTimestamp(detailLog.getRequestTime()));
            detailLog.setStringValueOfResponseCompleteTime(getStringValueOfTimestamp(detailLog.getResponseCompleteTime()));
            // If a CLOB fails to read, this field becomes an empty string, because
            // getStringValueOfClob catches the error instead of passing it on.
            detailLog.setStringValueOfRequestMsg(getStringValueOfClob(detailLog.getRequestMsg()));
            detailLog.setStringValueOfResponseResultMsg(getStringValueOfClob(detailLog.getResponseResultMsg()));
        }
        log.debug("end getPagedOperLogs");

        return map;
    }

    public IEsbProxyServiceDetailLogDao getEsbProxyServiceDetailLogDao() {
        return esbProxyServiceDetailLogDao;
    }

    public void setEsbProxyServiceDetailLogDao(IEsbProxyServiceDetailLogDao esbProxyServiceDetailLogDao) {
        this.esbProxyServiceDetailLogDao = esbProxyServiceDetailLogDao;
    }

    public String getStringValueOfTimestamp(Timestamp timestamp){
        String value="";

        if(timestamp != null){
            // Timestamp.toString yields yyyy-mm-dd hh:mm:ss.fffffffff, and the first 19 characters
            // keep the date and time to the second and drop the fraction. For example, a value
            // ending in :05.123 becomes one ending in :05.
            value = timestamp.toString().substring(0,19);
        }

        return value;
    }

    public String getStringValueOfClob(Clob clob){
        String value = "";

        if(clob != null){
            try{
                // The buffer is sized once from the CLOB's character length, so the whole message
                // is held in memory at once.
                int len = (int)clob.length();
                char[] buffer = new char[len];
                Reader reader = clob.getCharacterStream();
                // One read may return fewer characters than asked for, so read until all are in.
                int read = 0;
                try{
                    int n;
                    while(read < len && (n = reader.read(buffer, read, len - read)) > 0){
                        read += n;
                    }
                }finally{
                    reader.close();
                }
                // Only the characters actually read are used, so a stream that ends early gives a
                // shorter string instead of trailing NUL characters.
                value = new String(buffer, 0, read);
            }catch(Exception e){
                // Any failure, whether from length, getCharacterStream or read, is printed and
                // swallowed, and the method returns the empty string it started with.
                e.printStackTrace();
            }
        }

        return value;
    }
}
