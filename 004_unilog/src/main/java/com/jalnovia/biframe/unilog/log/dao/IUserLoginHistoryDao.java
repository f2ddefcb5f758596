package com.jalnovia.biframe.unilog.log.dao;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.unilog.model.UserLoginHistory;

import java.util.Map;

/**
 * currPage is zero-based; the implementation's map holds "total" and "result".
 */
public abstract interface IUserLoginHistoryDao {
	/**
	 * 登录日志查询
	 * 
	 * @param loginLog 中的groupId可以实现专区类过滤
	 * @param currPage
	 * @param pageSize
	 * @return 分页记录list
	 * @throws DaoException
	 */
	public abstract Map getPagedLoginLogs(UserLoginHistory loginLog, int currPage, int pageSize) throws DaoException;
}
