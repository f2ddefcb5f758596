package com.jalnovia.biframe.unilog.hit.service;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.unilog.model.SystemFunctionUri;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * UserHitrateFilter calls getSysFunctionURI on every request and treats null or empty as no match.
 * The list order matters, because the filter takes the first row whose parameters match. The add,
 * update and delete methods change the rows that later requests are matched against.
 */
public interface ISystemFunctionURIService{
    /**
     * 根据主键ID获取SystemFunctionUri
     * @param uri
     * @return SystemFunctionUri
     * @throws ServiceException
     */
	public SystemFunctionUri getSysFunctionURIById(String uri) throws ServiceException;
    /**
     * 根据URI值匹配，获取URI集合
     * @param uri
     * @return
     * @throws ServiceException
     */
    public List<SystemFunctionUri> getSysFunctionURI(String uri) throws ServiceException;

    /**
     * 保存SystemFunctionUri对象
     * @param sfu
     * @throws ServiceException
     */
    public void add(SystemFunctionUri sfu) throws ServiceException ;
    
    /**
     * 更新SystemFunctionUri对象
     * @param sfu
     * @throws ServiceException
     */
    public void update(SystemFunctionUri sfu) throws ServiceException ;
    /**
     * 删除SystemFunctionUri对象
     * @param sfu
     * @throws ServiceException
     */
    public void delete(SystemFunctionUri sfu) throws ServiceException;
    
    /**
     * 分页获取URI清单
     * @param suf
     * @param currPage
     * @param pageSize
     * @return
     * @throws ServiceException
     */
	public Map getPagedUriList(SystemFunctionUri suf,  int currPage, int pageSize) throws ServiceException;
    
    /**
	 * 获取SystemFunctionUri领域对象，以SystemFunctionUri对象为参数
	 * @param criteria
	 * @return Collection<SystemFunctionUri>
	 * @throws ServiceException
	 */
	public Collection<SystemFunctionUri> getUrisBy(SystemFunctionUri criteria) throws ServiceException;
}
