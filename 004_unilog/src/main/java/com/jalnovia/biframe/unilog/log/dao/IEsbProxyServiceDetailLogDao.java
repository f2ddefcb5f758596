package com.jalnovia.biframe.unilog.log.dao;

import com.jalnovia.biframe.unilog.model.EsbProxyServiceDetailLog;

import java.util.Map;

/**
 * The implementation looks entries up by getLogId() only; getPagedList takes a zero-based currPage
 * and returns "total" and "result".
 */
public interface IEsbProxyServiceDetailLogDao {
    /**
     * 按日志ID查询ESB接口日志详情
     * @param esbProxyServiceDetailLog
     * @return
     */
    EsbProxyServiceDetailLog find(EsbProxyServiceDetailLog esbProxyServiceDetailLog);

    void save(EsbProxyServiceDetailLog esbProxyServiceDetailLog);

    /**
     * 更新请求日志详情
     *
     * @param esbProxyServiceDetailLog
     */
    void update(EsbProxyServiceDetailLog esbProxyServiceDetailLog);

    /**
     * 查询ESB日志明细信息
     * @param user
     * @param currPage
     * @param pageSize
     * @return
     */
    Map getPagedList(EsbProxyServiceDetailLog user,int currPage, int pageSize);

}
