package com.jalnovia.biframe.unilog.hit.dao;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.unilog.model.SystemFunctionUri;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 系统URI操作管理
 * 
 */
public interface ISystemFunctionURIDao {

	/**
	 * 根据ID获取SystemFunctionUri实体
	 * @param id
	 * @return
	 * @throws DaoException
	 */
	public SystemFunctionUri getSysFunctionURIById(String id) throws DaoException;

	/**
	 * 根据URL路径获取SystemFunctionUris集合实体
	 * @param uri
	 * @return
	 * @throws DaoException
	 */
	public List<SystemFunctionUri> getSysFunctionURI(String uri) throws DaoException;

	/**
	 * @param newUri
	 * @throws DaoException
	 */
	public void add(SystemFunctionUri newUri) throws DaoException;

	/**
	 * @param uri
	 * @throws DaoException
	 */
	public void update(SystemFunctionUri uri) throws DaoException;

	/**
	 * @param uri
	 * @throws DaoException
	 */
	public void delete(SystemFunctionUri uri) throws DaoException;

	/**
	 * @param criteria
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public Map getPagedUriList(SystemFunctionUri criteria, int currPage, int pageSize) throws DaoException;

	/**
	 * 获取 SystemFunctionUri实体集合
	 * 
	 * @param criteria
	 * @return
	 * @throws DaoException
	 */
	public Collection<SystemFunctionUri> getUrisBy(SystemFunctionUri criteria) throws DaoException;

	/**
	 * 根据URI和参数（参数可选）获取uris
	 * 
	 * @param uri
	 * @param param
	 * @return
	 */
	public List<SystemFunctionUri> getUrisBy(String uri , String param) throws DaoException;

}
