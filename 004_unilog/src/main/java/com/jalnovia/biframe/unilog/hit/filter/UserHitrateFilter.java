/*
 * Servlet filter that, for each request whose URI has configured function-URI entries, picks the
 * first entry whose parameter rules match the request. It then works out the resource id, name and
 * click path and writes a hit record through HitrateLogService before passing the request on. init
 * must load systemFunctionURIService from Spring first, because doFilter uses it on every request.
 * Requests with no matching entry go straight down the chain and nothing is logged. The operator
 * id comes from the biplatform_user session attribute, so a request without that user fails before
 * the chain continues.
 */
package com.jalnovia.biframe.unilog.hit.filter;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.privilege.IUserSession;
import com.jalnovia.biframe.unilog.base.othercomponent.SpringUtil;
import com.jalnovia.biframe.unilog.hit.service.HitrateLogService;
import com.jalnovia.biframe.unilog.hit.service.ISystemFunctionURIService;
import com.jalnovia.biframe.unilog.model.SystemFunctionUri;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * 功能说明: 命中率过滤器，用于过滤用户访问的 URL，记录相关信息，并保存到 USER_HITRATE_LOG 中
 */
public class UserHitrateFilter implements Filter
{

	private Logger log = Logger.getLogger(UserHitrateFilter.class);
	/**
	 * Set once in init and shared by every request thread; it stays null if init has not run.
	 */
	ISystemFunctionURIService systemFunctionURIService;

	/**
	 * 初始化 systemFunctionURIService
	 */
	public void init(FilterConfig filterConfig) throws ServletException
	{
		try
		{
			// A lookup failure is logged and rethrown as ServiceException, so init fails and the
			// filter never runs without the URI service.
			systemFunctionURIService = (ISystemFunctionURIService) SpringUtil
					.getBean("logService_systemFunctionUriService");
		}
		catch (Exception e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m1"), e);
			throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m1"), e);
		}
	}

	/**
	 * 过滤访问的 url，从 biplatform_user 中获取访问用户id，获取相关属性，保存 日志信息
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException,
			ServletException
	{
		log.debug(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m2"));
		HttpServletRequest httpReq = (HttpServletRequest) request;
		String requestURI = httpReq.getRequestURI();
		log.debug("--uri:" + requestURI);
		// 通过requestURI从数据库中检索SystemFunctionUri的list对象
		List<SystemFunctionUri> sfuList = systemFunctionURIService.getSysFunctionURI(requestURI);
		if (sfuList == null || sfuList.isEmpty())
		{ // 如果为空则不记录日志信息
			log.debug(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m3"));
			filterChain.doFilter(request, response);
			return;
		}
		// Entries are tried in list order and the first match wins; an entry whose param string is
		// blank or the text null matches any request.
		SystemFunctionUri realSfu = null;
		// List非空
		for (SystemFunctionUri sfu : sfuList)
		{
			log.debug("--systemFunctionUri:" + sfu.toString());
			String paramStr = sfu.getParam(); // 获取匹配的参数串
			if (StringUtils.isBlank(paramStr) || "null".equalsIgnoreCase(paramStr))
			{
				// 对"null"串的匹配忽略大小写
				realSfu = sfu;
				break;
			}
			// Every name=value pair must equal the request parameter exactly. For example, a=1&b=2
			// matches ?a=1&b=2 (num reaches 2 of 2) but not ?a=1 (break at b, num 1). A pair
			// without '=' is skipped and not counted, so a=1&flag gives num 1 of 2 and never
			// matches.
			String[] parameterArray = paramStr.split("&"); // 匹配参数用&符号分割
			int num = 0;
			for (String param : parameterArray)
			{
				int index = param.indexOf("=");
				if (index == -1)
				{
					continue;
				}
				String paramName = param.substring(0, index);
				String paramValue = param.substring(index + 1);
				String httpParamValue = httpReq.getParameter(paramName);
				// A missing request parameter yields null, which never equals the configured
				// value, not even an empty one as in a=.
				if (!StringUtils.equals(httpParamValue, paramValue))
				{ // 字符严格按照双方值来判定
					break;
				}
				num++;
			}
			if (num == parameterArray.length)
			{
				realSfu = sfu;
				break;
			}
		}
		if (realSfu == null)
		{
			log.debug(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m4"));
			filterChain.doFilter(request, response);
			return;
		}

		// 找到匹配的uri后，根据配置获取资源ID
		String resourceId = "";
		String resourceIdParamName = realSfu.getResourceIdParamName();
		boolean isParamName = false;
		// With a param name, the id is read from request parameters, then request attributes, then
		// session attributes, each tried only if the one before gave a blank. getSession() creates
		// a session when none exists. Without a param name, the entry's fixed resource id is used.
		if (StringUtils.isNotBlank(resourceIdParamName))
		{ // 获取资源ID名
			isParamName = true;
			resourceId = httpReq.getParameter(resourceIdParamName);
			if (StringUtils.isBlank(resourceId))
			{ // 获取Attribute中的值
				resourceId = (String) httpReq.getAttribute(resourceIdParamName);
			}

			if (StringUtils.isBlank(resourceId))
			{ // 获取Session中的值
				resourceId = (String) httpReq.getSession().getAttribute(resourceIdParamName);
			}
		}
		else
		{ // 获取资源ID
			resourceId = realSfu.getResourceId();
		}
		if (StringUtils.isBlank(resourceId))
		{
			log.warn(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m5") + realSfu.toString());
			// A blank id from either source is logged and recorded as -1, so the hit row is still
			// written.
			resourceId = "-1";
		}
		log.debug("--resourceId:" + resourceId);
		// 菜单资源Id转Name
		String resourceName;
		// Only ids read from the request are turned into names through the privilege service; a
		// fixed id uses the entry's function name instead.
		if (isParamName)
		{
			resourceName = SpringUtil.getPrivilegeService().getResourceName(realSfu.getRoleType(),
					realSfu.getResourceType(), resourceId);
		}
		else
		{
			resourceName = realSfu.getFunctionName();
		}
		log.debug("--resourceName:" + resourceName);
		// 记录点击路径
		String path = "";
		String resourcePathParamName = realSfu.getResourcePathParamName();
		// The click path uses the same parameter, attribute, session order as the resource id, but
		// a blank result stays blank and is passed on as it is.
		if (StringUtils.isNotBlank(resourcePathParamName))
		{
			path = httpReq.getParameter(resourcePathParamName);// 获取资源路径名
			log.debug("---getParameter path:" + path);
			if (StringUtils.isBlank(path))
			{ // 获取Attribute中的值
				path = (String) httpReq.getAttribute(resourcePathParamName);
				log.debug("---getAttribute path:" + path);
			}

			if (StringUtils.isBlank(path))
			{ // 获取Session中的值
				path = (String) httpReq.getSession().getAttribute(resourcePathParamName);
				log.debug("---getSession path:" + path);
			}
		}
		else
		{
			path = realSfu.getResourcePath();
		}
		log.debug("--clickPath:" + path);

		// A new HitrateLogService is made per request; it turns a numeric path into names and
		// writes the hit, and any exception it throws stops the request before the chain runs.
		HitrateLogService hitLogService = new HitrateLogService();
		hitLogService.logHitrate(getOperatorId(httpReq), resourceId, realSfu.getResourceType().toString(), httpReq
				.getRemoteAddr(), resourceName, path);

		log.debug(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m6"));
		filterChain.doFilter(request, response);
	}


	/**
	 * Reads the IUserSession stored under biplatform_user; a missing attribute makes getUserID
	 * fail on null, which is logged and rethrown as RuntimeException.
	 */
	private String getOperatorId(HttpServletRequest request) throws RuntimeException
	{
		try
		{
			IUserSession mysession = (IUserSession) request.getSession().getAttribute("biplatform_user");
			return mysession.getUserID();
		}
		catch (Exception e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m7"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uhf.m7"), e);
		}

	}

	/**
	 * The filter holds no resources of its own, so there is nothing to release.
	 */
	public void destroy()
	{

	}

}
