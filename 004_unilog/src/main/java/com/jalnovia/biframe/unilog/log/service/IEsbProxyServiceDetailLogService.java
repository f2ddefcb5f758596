package com.jalnovia.biframe.unilog.log.service;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.unilog.model.EsbProxyServiceDetailLog;

import java.util.Map;

/**
 * <p>描述: 统计ESB所有日志</p>
 */
public interface IEsbProxyServiceDetailLogService {
    //分页查询ESB明细日志
    public Map getPagedList(EsbProxyServiceDetailLog esbLog,int currPage, int pageSize ) throws ServiceException;
}
