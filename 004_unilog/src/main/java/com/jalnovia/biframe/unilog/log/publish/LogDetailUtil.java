package com.jalnovia.biframe.unilog.log.publish;

import com.jalnovia.biframe.privilege.IUserRight;
import com.jalnovia.biframe.unilog.base.othercomponent.SpringUtil;
import com.jalnovia.biframe.unilog.cache.object.LogDefineCache;
import com.jalnovia.biframe.unilog.model.LogDefine;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers shared by the log entry points (LogService, LogDetail, the log web service).
 */
public class LogDetailUtil {
	private static Log log = LogFactory.getLog(LogDetailUtil.class);

	/**
	 * 取日志定义的值：defineType为定义类别（1资源操作类型，2日志类型），defineKey为标识。
	 * Looks up the LOG_DEFINE cache under "defineType|defineKey"; an unknown key, or a cache that
	 * cannot be read, gives the default "999".
	 */
	public static String getLogDefineValue(int defineType, String defineKey) {
		try {
			LogDefine define = (LogDefine) LogDefineCache.getInstance().getObjectByKey(defineType + "|" + defineKey);
			if (null != define && null != define.getLogTypeValue()) {
				return String.valueOf(define.getLogTypeValue());
			}
		} catch (RuntimeException e) {
			log.error("LOG_DEFINE cache lookup failed for " + defineType + "|" + defineKey, e);
		}
		return String.valueOf(LogDetail.LOGDEFINE_DEFAULTVALUE);
	}

	/**
	 * 取用户对该资源的临时权限说明，追加在日志内容之后；没有临时权限时返回空串（不返回null）。
	 * The privilege server (getShowTreeRight) answers the rights the operator holds on resources of
	 * that type; when the one on resourceId is a temporary right (it names the right application
	 * that granted it), the text tells the application and its days, e.g. "[临时权限 申请单APPLY-0001，
	 * 2026-12-01至2027-03-31]". Rights are per resource, not per operation, so operateType ("-1" for
	 * a page hit) does not narrow the answer. A resource type that is not a number, or a failed
	 * look-up (an operator the server does not know), gives "": the log is written all the same.
	 */
	public static String getUserTempRightInfo(String operatorId, String operateType, String resourceType,
			String resourceId) {
		if (StringUtils.isBlank(operatorId) || StringUtils.isBlank(resourceId) || StringUtils.isBlank(resourceType)
				|| !StringUtils.isNumeric(resourceType.trim())) {
			return "";
		}
		try {
			List<IUserRight> rights = SpringUtil.getPrivilegeService().getShowTreeRight(operatorId,
					Integer.parseInt(resourceType.trim()));
			if (rights != null) {
				for (IUserRight right : rights) {
					if (resourceId.equals(right.getResourceId()) && StringUtils.isNotBlank(right.getApplyId())) {
						return MessageFormat.format(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ldu.m1"),
								right.getApplyId(), StringUtils.defaultString(right.getBeginDate()),
								StringUtils.defaultString(right.getEndDate()));
					}
				}
			}
		} catch (RuntimeException e) {
			log.warn("temporary rights of " + operatorId + " on " + resourceType + "/" + resourceId
					+ " could not be read: " + e.getMessage());
		}
		return "";
	}
}
