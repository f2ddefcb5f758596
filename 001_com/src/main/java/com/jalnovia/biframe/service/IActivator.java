package com.jalnovia.biframe.service;

import com.jalnovia.biframe.manager.context.ContextManager;

/**
 * A part of the application that ContextManager starts when the web application starts and stops
 * when it stops. Implementations need a public no-argument constructor.
 */
public interface IActivator {

	void start(ContextManager context) throws Exception;

	void stop(ContextManager context) throws Exception;
}
