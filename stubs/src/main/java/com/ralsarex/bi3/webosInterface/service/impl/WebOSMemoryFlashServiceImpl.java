package com.ralsarex.bi3.webosInterface.service.impl;

import com.ralsarex.bi.manage.bean.JobFuncBean;
import com.ralsarex.bi3.webosInterface.service.IWebOSMemoryFlashService;

import java.util.List;

import standin.WebosData;

/**
 * WebOS stand-in: the server side of IWebOSMemoryFlashService. A sync re-reads the stand-in data
 * (the memory flash), then checks that what it names is known there: staff ids among the users,
 * job ids among the jobs, menu item ids among the menus. Replies hold only resultDesc: code 0, or
 * WebosData.CODE_REFUSED with a text naming the unknown id. The stand-in accepts every syncType.
 */
public class WebOSMemoryFlashServiceImpl implements IWebOSMemoryFlashService {

	/** Comma-separated staff ids. */
	public String synStaffInfo(String staffId, int syncType) {
		WebosData.reload();
		return reply(unknown("users", "userid", staffId, "staff"));
	}

	/** Comma-separated job ids. */
	public String synJobInfo(String jobId, int syncType) {
		WebosData.reload();
		return reply(unknown("jobs", "jobId", jobId, "job"));
	}

	public String synFuncJobs(List<JobFuncBean> jobFunc) {
		WebosData.reload();
		String unknown = jobFunc == null ? "no job functions" : null;
		for (int i = 0; unknown == null && i < jobFunc.size(); i++) {
			unknown = unknown("jobs", "jobId", jobFunc.get(i).getJobId(), "job");
			if (unknown == null) {
				unknown = unknown("menus", "menuItemId", jobFunc.get(i).getFuncId(), "function");
			}
		}
		return reply(unknown);
	}

	/** The text naming the first unknown id, or null when every id is known. */
	private static String unknown(String section, String key, String ids, String what) {
		if (ids == null || "".equals(ids.trim())) {
			return "no " + what + " id";
		}
		for (String id : ids.split(",")) {
			if (WebosData.find(section, key, id.trim()) == null) {
				return "unknown " + what + " " + id.trim();
			}
		}
		return null;
	}

	private static String reply(String unknown) {
		return unknown == null ? WebosData.ok().toString() : WebosData.refuse(unknown);
	}
}
