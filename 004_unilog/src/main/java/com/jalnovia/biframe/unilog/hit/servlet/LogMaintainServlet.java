package com.jalnovia.biframe.unilog.hit.servlet;

import com.jalnovia.biframe.service.ITimerTask;
import com.jalnovia.biframe.service.impl.TimerServiceImplement;
import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.utils.config.Configure;

import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang.StringUtils;

/**
 * Starts the log upkeep when the servlet is initialized and stops it on destroy: CopyServlet
 * (archiving) every COPY_INTERVAL minutes and LogCleaner every CLEAN_INTERVAL minutes of
 * AIBI_UNILOG_PROPERTIES, the first run one interval after start. A blank or 0 interval runs
 * nothing.
 */
public class LogMaintainServlet extends HttpServlet {
	private TimerServiceImplement timerService;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		timerService = new TimerServiceImplement();
		schedule("COPY_INTERVAL", "LogCopy", new ITimerTask() {
			public void run() {
				new CopyServlet().run();
			}

			public void cancel() {
			}
		});
		schedule("CLEAN_INTERVAL", "LogClean", new ITimerTask() {
			public void run() {
				new LogCleaner().run();
			}

			public void cancel() {
			}
		});
	}

	private void schedule(String intervalKey, String name, ITimerTask task) {
		String minutes = Configure.getInstance().getProperty(UniLogCodes.AIBI_UNILOG_PROPERTIES, intervalKey);
		long interval = StringUtils.isBlank(minutes) ? 0L : Long.parseLong(minutes) * 60L * 1000L;
		if (interval > 0) {
			timerService.schedule(task, new Date(System.currentTimeMillis() + interval), interval, name);
		}
	}

	public void destroy() {
		if (timerService != null) {
			timerService.stopSchedule();
		}
	}
}
