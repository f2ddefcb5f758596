package com.jalnovia.biframe.unilog.log.publish;

import com.jalnovia.biframe.unilog.cache.object.LogDefineCache;
import com.jalnovia.biframe.unilog.model.LogDefine;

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
	 * Temporary rights exist only as right applications of the privilege server, reachable by
	 * application id alone (getTempRightsByApplyId, getApplyById); neither that server nor any
	 * table here can tell which temporary rights a user holds on a resource. So no operation is
	 * ever recorded as done under a temporary right, and the text is empty. The callers append
	 * it to the message (a null would add "null") and must not fail because of it.
	 */
	public static String getUserTempRightInfo(String operatorId, String operateType, String resourceType,
			String resourceId) {
		return "";
	}
}
