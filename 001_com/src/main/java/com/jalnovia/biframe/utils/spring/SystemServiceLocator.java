package com.jalnovia.biframe.utils.spring;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Finds the application's Spring beans by name.
 * <p>
 * Declare it as a bean in the application's Spring XML: Spring then hands it the application
 * context, which is kept statically for getInstance(). getWebInstance(ServletContext) takes the
 * context from the web application instead.
 */
public class SystemServiceLocator implements ApplicationContextAware {

	private static final SystemServiceLocator instance = new SystemServiceLocator();

	private static volatile ApplicationContext context;

	public static SystemServiceLocator getInstance() {
		return instance;
	}

	/**
	 * Uses the root web application context of servletContext.
	 *
	 * @throws ServletException if the web application has no Spring context
	 */
	public static SystemServiceLocator getWebInstance(ServletContext servletContext) throws ServletException {
		WebApplicationContext webContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		if (webContext == null) {
			throw new ServletException("no Spring web application context; is ContextLoaderListener declared in web.xml?");
		}
		context = webContext;
		return instance;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * The bean named beanName.
	 *
	 * @throws IllegalStateException if no application context is known yet
	 * @throws BeansException if there is no such bean or it cannot be created
	 */
	public Object getService(String beanName) {
		ApplicationContext ctx = context;
		if (ctx == null) {
			throw new IllegalStateException("no Spring application context; declare "
					+ SystemServiceLocator.class.getName() + " as a bean in the Spring XML");
		}
		return ctx.getBean(beanName);
	}
}
