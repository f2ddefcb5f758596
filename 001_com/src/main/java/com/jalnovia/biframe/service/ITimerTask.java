package com.jalnovia.biframe.service;

/**
 * A job run by TimerServiceImplement: run() is called at each scheduled time, cancel() once when
 * the schedule is stopped.
 */
public interface ITimerTask {

	void run();

	void cancel();
}
