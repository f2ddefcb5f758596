/*
 * Fetches named services from the framework's service locator and exposes the user privilege
 * service through it.
 */
package com.jalnovia.biframe.unilog.base.othercomponent;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.privilege.IUserPrivilegeService;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpringUtil {
	
	private static Log log = LogFactory.getLog(SpringUtil.class);

	public static final Object getBean(String name) {
		try {
			return SystemServiceLocator.getInstance().getService(name);
		} catch (Exception e) {
			// Any lookup failure becomes a ServiceException with a localized message; the original
			// exception is not passed along as its cause.
			throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.su.m1"));//Spring加载配置失败
		}

	}

	public static final IUserPrivilegeService getPrivilegeService() {
		return (IUserPrivilegeService) getBean("userPrivilegeService");
	}
}
