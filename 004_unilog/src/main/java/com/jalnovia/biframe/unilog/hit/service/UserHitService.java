package com.jalnovia.biframe.unilog.hit.service;

import com.jalnovia.biframe.service.impl.TimerServiceImplement;

import java.util.Date;

public class UserHitService extends TimerServiceImplement
{
	public UserHitService()
	{
		super();
		addSchedule();
	}
	
	/**
	 * With false nothing is scheduled, unlike the no-argument constructor.
	 */
	public UserHitService(boolean bStart)
	{
		if(bStart)
		{
			System.out.println("start user hit service ......");
			addSchedule();
		}
	}
	
	/**
	 * Runs UserHitTask as "UserHitSend" from now on. An empty interval gives 120000 ms (2
	 * minutes); a value in minutes such as "5" gives 300000 ms.
	 */
	public void addSchedule()
	{
		String strInternal = null;
		long lInterval = 0;
		if(strInternal == null || strInternal.length() == 0)
		{
			lInterval = 120000L;
		}
		else
		{
			lInterval = new Long(strInternal).longValue() * 60L * 1000L;
		}
		UserHitTask sst = new UserHitTask();
		schedule(sst, new Date(), lInterval, "UserHitSend");
	}
}
