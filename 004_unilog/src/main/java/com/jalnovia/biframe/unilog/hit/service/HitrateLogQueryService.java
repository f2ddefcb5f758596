/*
 * Thin service that passes paged and ranking queries on hit-rate logs straight to an injected
 * IHitrateLogQueryDao. It adds one rule: summary and detail queries whose operator type is the
 * role-classify constant go to the role-classify DAO methods. The DAO must be set through
 * setHitrateLogQueryDao before any call; some methods read it through the getter and some read the
 * field, and both return the same reference.
 */
package com.jalnovia.biframe.unilog.hit.service;

import com.jalnovia.biframe.unilog.hit.constants.HitLogConstants;
import com.jalnovia.biframe.unilog.hit.constants.HitLogVO;
import com.jalnovia.biframe.unilog.hit.dao.IHitrateLogQueryDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 功能说明: 命中率统计查询服务类，实现IHitrateLogQueryService
 */
public class HitrateLogQueryService implements IHitrateLogQueryService
{	
	private IHitrateLogQueryDao hitrateLogQueryDao;

	/**
	 * 
	 * 方法说明: 调用Dao，获取分页的命中率汇总Lsit
	 * @param vo
	 * @param sumType
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public Map getPageHitQuerySumList(HitLogVO vo, String sumType, int currPage, int pageSize) {
		
		//如果查询角色分类访问量，则跳到另外一个方法
		if(HitLogConstants.LOG_QUERY_TYPE_ROLE_CLASSIFY.equals(vo.getQueryOperatorType())){
			// Calling equals on the constant is null-safe, so a VO with no operator type takes the
			// general path; the VO itself must not be null.
			return getHitrateLogQueryDao().getPageRoleClassifyHitQueryList(vo, currPage, pageSize);
		}
		
		// sumType is only passed on this path; the role-classify query does not receive it.
		return getHitrateLogQueryDao().getPageHitQueryObjList(vo, sumType, currPage, pageSize);
	}
	
	/**
	 * 
	 * 方法说明: 调用Dao，获取分页的命中率明细Lsit
	 * @param vo
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public Map getPageHitQueryDetailList(HitLogVO vo,int currPage, int pageSize) {
		// 如果查询角色分类访问量，则跳到另外一个方法
		if(StringUtils.isNotBlank(vo.getQueryOperatorType()) && HitLogConstants.LOG_QUERY_TYPE_ROLE_CLASSIFY.equals(vo.getQueryOperatorType())) {
			// Same role-classify dispatch as the summary query. The blank check does not change the
			// outcome, because the constant's equals is null-safe.
			return getHitrateLogQueryDao().getPageRoleClassifyHitDetailList(vo, currPage, pageSize);
		}
		
		// Detail queries take the general DAO method unless the operator type is the role-classify
		// constant, which mirrors the summary dispatch.
		return getHitrateLogQueryDao().getPageHitQueryDetailList(vo, currPage, pageSize);
	}
	
	/**
	 *命中率日志分页查询
	 */
	public Map getPagedHitLogList(HitLogVO vo,int currPage, int pageSize) {
		return getHitrateLogQueryDao().getPagedHitLogList(vo, currPage, pageSize);
	}
	
	//====================Getter/Setter===========================
	public IHitrateLogQueryDao getHitrateLogQueryDao() {
		return hitrateLogQueryDao;
	}

	public void setHitrateLogQueryDao(IHitrateLogQueryDao hitrateLogQueryDao) {
		this.hitrateLogQueryDao = hitrateLogQueryDao;
	}

	public List getFuncHitrateRank(int topNum) {
		// topNum goes to the DAO unchanged; nothing here checks its range.
		return hitrateLogQueryDao.getFuncHitrateRank(topNum);
	}

	public List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum,
			String userId,int resourceType,String resourceId,String beginDate,String endDate) {
		return hitrateLogQueryDao.getRelatedRecommendByResourceIdAndUserId(topNum, userId, resourceType,resourceId, beginDate, endDate);
	}

	public List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum,String userId,String url){
		return hitrateLogQueryDao.getRelatedRecommendByResourceIdAndUserId(topNum, userId, url);
	}
	
	public boolean getRelatedRecommend() {
		return hitrateLogQueryDao.getRelatedRecommend();
	}

	public Map getPagedHitLogTop(HitLogVO vo, int currPage, int pageSize) {
		return hitrateLogQueryDao.getPagedHitLogTop(vo, currPage, pageSize);
	}
}
