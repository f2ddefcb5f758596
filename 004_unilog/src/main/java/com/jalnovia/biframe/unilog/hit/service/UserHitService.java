/*
 * Timer service that creates a UserHitTask and passes it to the inherited schedule under the name
 * UserHitSend, with the current time and an interval of 120000 ms, two minutes.
 */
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
	 * Schedules only when bStart is true; UserHitServlet calls it with true.
	 */
	public UserHitService(boolean bStart)
	{
		if(bStart)
		{
			System.out.println("start user hit service ......");
			addSchedule();
		}
	}
	
	public void addSchedule()
	{
		String strInterval = null;
		long lInterval = 0;
		if(strInterval == null || strInterval.length() == 0)
		{
			lInterval = 120000L;
		}
		else
		{
			lInterval = new Long(strInterval).longValue() * 60L * 1000L;
		}
		UserHitTask task = new UserHitTask();
		schedule(task, new Date(), lInterval, "UserHitSend");
	}
}
