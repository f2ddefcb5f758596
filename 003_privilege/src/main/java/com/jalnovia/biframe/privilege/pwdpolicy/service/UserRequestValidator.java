/*
 * Scans the parameters of requests whose URL contains ".jsp" for values that
 * StringUtil.isContainInvalidStr flags, logs the first offending parameter and returns true when
 * one is found.
 */
package com.jalnovia.biframe.privilege.pwdpolicy.service;

import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.string.StringUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserRequestValidator
{
  private static Log log = LogFactory.getLog(UserRequestValidator.class);

    /**
     * 请求参数验证，检查.jsp请求的参数中是否含有非法字符
     * @param request
     * @param response
     * @return boolean
     */
  public static boolean requestValidte(HttpServletRequest request,HttpServletResponse response)
          throws Exception
  {
      boolean isContainInvalidStr = false;
      String requestURL = request.getRequestURL().toString();
      // The test ignores case and looks only at the request URL, which excludes the query string;
      // URLs without ".jsp" are not scanned and give false.
      if (requestURL.toLowerCase().indexOf(".jsp")>0)
      {
          Enumeration<String> paramNames = request.getParameterNames();
          String key;
          String val;
          while(paramNames.hasMoreElements())
          {
              key = paramNames.nextElement();
              // getParameter yields only the first value of a parameter that has several values.
              val = request.getParameter(key);

              //非安全参数字符
              if(StringUtil.isContainInvalidStr(val, null))
              {
                  log.error(">>"+requestURL+"" + LocaleUtil.getLocaleMessage("login",  "login.java.atRequest") + "["+key+"="+val+"]" + LocaleUtil.getLocaleMessage("login",  "login.java.hasInvalidChar") + "");
                  isContainInvalidStr = true;
                  // Scanning stops at the first flagged parameter; a true result marks the request
                  // as containing invalid characters.
                  break;
              }
          }
      }
      return isContainInvalidStr;
  }
}
