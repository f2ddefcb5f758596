package com.jalnovia.biframe.unilog.hit.service;

import com.jalnovia.biframe.unilog.hit.constants.HitLogVO;

import java.util.List;
import java.util.Map;

/**
 * 功能说明: 命中率统计查询服务Inteface
 */
public interface IHitrateLogQueryService
{
	
	
	/**
	 * 
	 * 方法说明: 调用Dao，获取命中率汇总Lsit
	 * @param vo
	 * @param sumType
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public Map getPageHitQuerySumList(HitLogVO vo,String sumType, int currPage, int pageSize);
	
	/**
	 * 
	 * 方法说明: 调用Dao，获取命中率明细Lsit
	 * @param vo
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public Map getPageHitQueryDetailList(HitLogVO vo,int currPage, int pageSize);
	
	/**
	 *命中率日志分页查询
	 */
	public Map getPagedHitLogList(HitLogVO vo,int currPage, int pageSize);
	
	/**
	 * topNum is passed to the DAO unchanged. The list is raw-typed, so callers cast its elements.
	 */
	public List getFuncHitrateRank(int topNum);

	/**
	 * @param topNum
	 * @param userId
	 * @param resourceType
	 * @param resourceId
	 * @param beginDate
	 * @param endDate
	 * @return 用户常用功能的推荐功能
	 */
	public List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum,
			String userId,int resourceType,String resourceId,String beginDate,String endDate);

	/**
	 * 用户常用功能的推荐功能
	 * @param topNum
	 * @param userId
	 * @param url
	 * @return
	 */
	public List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum,String userId,String url);
	
	/**
	 * Returns only a boolean from the DAO, unlike the recommendation queries above, which return
	 * rows.
	 */
	public boolean getRelatedRecommend();
	
	/**
	 *命中率日志Top分页查询
	 */
	public Map getPagedHitLogTop(HitLogVO vo,int currPage, int pageSize);
}
