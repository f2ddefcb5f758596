package com.jalnovia.biframe.service.impl;

import com.jalnovia.biframe.service.ITimerTask;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs ITimerTask jobs on a java.util.Timer. Subclasses schedule their jobs (usually from their
 * constructor); stopSchedule() cancels every job and ends the timer thread.
 */
public class TimerServiceImplement {
	private static Log log = LogFactory.getLog(TimerServiceImplement.class);

	private Timer timer;

	/** Scheduled jobs by name, so a job scheduled again under the same name replaces the old one. */
	private final Map<String, TimerTask> tasks = new LinkedHashMap<String, TimerTask>();

	public TimerServiceImplement() {
	}

	/**
	 * Runs task first at firstTime (at once when that time has passed), then every period
	 * milliseconds. A period of 0 or less runs it once. A failing run is logged and the next runs
	 * still happen.
	 */
	public synchronized void schedule(final ITimerTask task, Date firstTime, long period, final String name) {
		if (task == null) {
			throw new IllegalArgumentException("timer task is null");
		}
		if (firstTime == null) {
			firstTime = new Date();
		}
		if (timer == null) {
			// A daemon thread, so a timer left running never keeps the JVM alive.
			timer = new Timer(name == null ? "TimerService" : name, true);
		}
		TimerTask old = tasks.remove(name);
		if (old != null) {
			old.cancel();
		}
		TimerTask timerTask = new TimerTask() {
			public void run() {
				try {
					log.debug("timer task " + name + " start");
					task.run();
					log.debug("timer task " + name + " end");
				} catch (Throwable e) {
					log.error("timer task " + name + " failed", e);
				}
			}

			public boolean cancel() {
				boolean res = super.cancel();
				try {
					task.cancel();
				} catch (Throwable e) {
					log.error("cancel timer task " + name + " failed", e);
				}
				return res;
			}
		};
		tasks.put(name, timerTask);
		if (period > 0) {
			timer.schedule(timerTask, firstTime, period);
		} else {
			timer.schedule(timerTask, firstTime);
		}
		log.info("timer task " + name + " scheduled from " + firstTime + ", period " + period + " ms");
	}

	/**
	 * Cancels every job of this service and ends its timer thread. A later schedule() starts a
	 * new timer.
	 */
	public synchronized void stopSchedule() {
		for (Map.Entry<String, TimerTask> entry : tasks.entrySet()) {
			entry.getValue().cancel();
			log.info("timer task " + entry.getKey() + " stopped");
		}
		tasks.clear();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
