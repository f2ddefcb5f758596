package com.jalnovia.biframe.unilog.hit.dao;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.unilog.hit.constants.HitLogVO;

import java.util.List;
import java.util.Map;

/**
 * 点击日志查询
 */
public interface IHitrateLogQueryDao {
	
	/**
	 * 分页点击率查询、统计
	 * @param hitLogVO
	 * @param searchType
	 * @param currPage
	 * @param pageSize
	 * @return Map
	 */
	public Map getPageHitQueryObjList(HitLogVO hitLogVO,String searchType,int currPage, int pageSize) throws DaoException;
	
	/** 分页点击率明细查询
	 * @param hitLogVO
	 * @param currPage
	 * @param pageSize
	 * @return Map
	 */
	public Map getPageHitQueryDetailList(HitLogVO hitLogVO, int currPage,int pageSize) throws DaoException;
	
	/**
	 * 分页查询被点击的菜单列表
	 * @param hitLogVO
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public Map getPagedHitLogList(HitLogVO hitLogVO, int currPage, int pageSize);

	/**
	 * Takes only topNum, with no HitLogVO filter and no paging arguments.
	 */
	public List getFuncHitrateRank(int topNum);
	
	/**
	 * 查询角色下最被关注的关联菜单
	 * @param resourceType
	 * @param roleId
	 * @param topNum
	 * @return List<Map>
	 */
	public List<Map> getRelatedRecommendByResourceIdAndUserId(int resourceType, String roleId, int topNum, String startTime,String stopTime,String ip);
	/**
	 * 查询用户下最被关注的关联菜单
	 * @param resourceType
	 * @param userId
	 * @param ip
	 * @return List<Map>
	 */
	public List<Map> getRelatedRecommendByResourceIdAndUserId(int resourceType, String userId, String ip);
	/**
	 * 返回判断在设置点击率信息时，是否勾选关联推荐
	 * @return true/false
	 */
	public boolean getRelatedRecommend();
	/**
	 * 角色分类点击率列表分页查询
	 * @param hitLogVO
	 * @param currPage
	 * @param pageSize
	 * @return Map
	 */
	public Map getPageRoleClassifyHitQueryList(HitLogVO hitLogVO,int currPage, int pageSize) throws DaoException;
	
	/**
	 * 角色分类点击率详细列表分页查询
	 * @param hitLogVO
	 * @param currPage
	 * @param pageSize
	 * @return Map
	 */
	public Map getPageRoleClassifyHitDetailList(HitLogVO hitLogVO,int currPage, int pageSize) throws DaoException;
	
	/**
	 * 分页查询chart信息的菜单列表
	 * @param hitLogVO
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public Map getPagedHitLogTop(HitLogVO hitLogVO, int currPage, int pageSize);
	
}
