package com.ralsarex.bi3.webosInterface.service;

import com.ralsarex.bi.manage.bean.JobFuncBean;

import java.util.List;

/**
 * Every method returns its result as a String; which syncType values are accepted is left to
 * implementations.
 */
public interface IWebOSMemoryFlashService {
	/**
	 * 
	 * @param staffId 工号
	 * @param syncType 更新类型
	 * @return 操作结果
	 */
	public String synStaffInfo(String staffId,int syncType);
	
	/**
	 * 
	 * @param jobId 岗位工号
	 * @param syncType 更新类型
	 * @return 更新结果
	 */
	public String synJobInfo(String jobId,int syncType);
	
	/**
	 * 
	 * @param jobFunc 岗位功能信息
	 * @return 更新结果
	 */
	public String synFuncJobs(List<JobFuncBean> jobFunc);
}
