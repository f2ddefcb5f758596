package com.ralsarex.bi.manage.bean;

import java.io.Serializable;

/**
 * Replacement of the vendor bean that links a job (post) to a function (menu item) for
 * IWebOSMemoryFlashService.synFuncJobs.
 */
public class JobFuncBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jobId;
	private String funcId;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}
}
