/*
 * Implements the logging service by passing work to three injected DAOs. Operator-action logs,
 * their queries and deletes, and last-login lookups go through the log-detail DAO. Hit-rate
 * rankings and recommendations go through the hit-rate query DAO, and ESB proxy call records go
 * through the ESB detail DAO. The shorter log overloads fill in session, operator, host and client
 * values from LogInfo's static accessors and a default result and level. Each overload that
 * reaches the DAO first appends LogDetailUtil.getUserTempRightInfo to the message. The DAOs must
 * be set through the setters before use, and an ESB record made by the first logESB is later
 * changed by passing its returned id to logESBUpdate.
 */
package com.jalnovia.biframe.unilog.log.publish;

import com.jalnovia.biframe.exception.BaseRuntimeException;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.log.LogLevelEnum;
import com.jalnovia.biframe.log.OperResultEnum;
import com.jalnovia.biframe.unilog.base.othercomponent.SpringUtil;
import com.jalnovia.biframe.unilog.base.util.ValidateUtil;
import com.jalnovia.biframe.unilog.hit.dao.IHitrateLogQueryDao;
import com.jalnovia.biframe.unilog.hit.service.HitrateLogService;
import com.jalnovia.biframe.unilog.log.dao.IEsbProxyServiceDetailLogDao;
import com.jalnovia.biframe.unilog.log.dao.ILogDetailDao;
import com.jalnovia.biframe.unilog.model.EsbProxyServiceDetailLog;
import com.jalnovia.biframe.utils.db.PkeyUtil;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.string.StringUtil;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;

public class LogService implements ILogService {
	private static final Logger logger = Logger.getLogger(LogService.class);

	/**
	 * Backs every operator-log write, query, delete and the last-login lookup; some methods read
	 * it through the getter and others read the field directly, so both paths see the same
	 * instance.
	 */
	private ILogDetailDao logDetailDao;

	private IHitrateLogQueryDao hitrateLogQueryDao;

	/**
	 * Used only by the ESB methods; logESB and logESBUpdate fail with a NullPointerException if it
	 * was never injected.
	 */
	private IEsbProxyServiceDetailLogDao esbProxyServiceDetailLogDao;

	public IEsbProxyServiceDetailLogDao getEsbProxyServiceDetailLogDao() {
		return this.esbProxyServiceDetailLogDao;
	}

	public void setEsbProxyServiceDetailLogDao(IEsbProxyServiceDetailLogDao esbProxyServiceDetailLogDao) {
		this.esbProxyServiceDetailLogDao = esbProxyServiceDetailLogDao;
	}

	public String getLogDefineValue(int defineType, String defineKey) {
		return getLogDetailDao().getLogDefineValue(defineType, defineKey);
	}

	/**
	 * A null info is ignored without logging anything. A missing result becomes Success and a
	 * missing level becomes Normal. The nine-argument overload then takes session, operator, host
	 * and client from LogInfo's static accessors, not from this object.
	 */
	public void log(LogInfo info) throws Exception {
		if (info == null)
			return;
		OperResultEnum defaultResult = OperResultEnum.Success;
		LogLevelEnum defaultLevel = LogLevelEnum.Normal;
		if (info.getOperResult() != null)
			defaultResult = info.getOperResult();
		if (info.getLogLevel() != null)
			defaultLevel = info.getLogLevel();

		log(info.getOperaterType(), info.getResourceType(), info.getResourceID(), info.getResourceName(),
				info.getMsg(), info.getOldMap(), info.getNewMap(), defaultResult, defaultLevel);
	}

	/**
	 * Takes the caller context from LogInfo and goes through the twelve-argument overload, so the
	 * record is always stored with Success and Normal.
	 */
	public void log(String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap) {
		log(LogInfo.getSessionID(), LogInfo.getOperatorID(), LogInfo.getOperatorName(), LogInfo
				.getHostAddress(), LogInfo.getClientAddress(), operateType, resourceType, resourceId, resourceName,
				msg, oldMap, newMap);
	}

	public void logBankFor4A(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String bankApprove, String bankFlag) {
		// The temporary-right text is concatenated onto msg before storage, so a null msg is
		// stored starting with the text "null". bankApprove and bankFlag pass to the DAO
		// unchanged.
		msg = msg + LogDetailUtil.getUserTempRightInfo(operatorId, operateType, resourceType, resourceId);
		getLogDetailDao().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType,
				resourceType, resourceId, resourceName, msg, oldMap, newMap, operResult, logLevel, bankApprove,
				bankFlag);
	}

	public void log(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap) {
		// Same message suffix as the other overloads, but result and level are fixed to Success
		// and Normal.
		msg = msg + LogDetailUtil.getUserTempRightInfo(operatorId, operateType, resourceType, resourceId);
		getLogDetailDao().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType,
				resourceType, resourceId, resourceName, msg, oldMap, newMap, OperResultEnum.Success,
				LogLevelEnum.Normal);
	}

	/**
	 * Fills the context from LogInfo and forwards to the fourteen-argument overload, which adds
	 * the temporary-right suffix.
	 */
	public void log(String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel) {
		log(LogInfo.getSessionID(), LogInfo.getOperatorID(), LogInfo.getOperatorName(), LogInfo
				.getHostAddress(), LogInfo.getClientAddress(), operateType, resourceType, resourceId, resourceName,
				msg, oldMap, newMap, operResult, logLevel);
	}

	public void log(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel) {
		msg = msg + LogDetailUtil.getUserTempRightInfo(operatorId, operateType, resourceType, resourceId);
		getLogDetailDao().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType,
				resourceType, resourceId, resourceName, msg, oldMap, newMap, operResult, logLevel);
	}

	public IHitrateLogQueryDao getHitrateLogQueryDao() {
		return this.hitrateLogQueryDao;
	}

	public void setHitrateLogQueryDao(IHitrateLogQueryDao hitrateLogQueryDao) {
		this.hitrateLogQueryDao = hitrateLogQueryDao;
	}

	public List getFuncHitrateRank(int topNum) {
		return getHitrateLogQueryDao().getFuncHitrateRank(topNum);
	}

	public ILogDetailDao getLogDetailDao() {
		return this.logDetailDao;
	}

	public void setLogDetailDao(ILogDetailDao logDetailDao) {
		this.logDetailDao = logDetailDao;
	}

	public String logESB(String proxyServiceId, String proxyServiceName, String requestClientIp,
			String requestServerIp, String requestUserId, Timestamp requestTime, String requestMsg,
			Timestamp responseCompleteTime, String responseResultMsg, long missionElapsedTime,
			long missionStatusId) {
		// Builds a new record whose id is a freshly generated hex UUID. The id is returned so the
		// caller can later pass it to logESBUpdate.
		EsbProxyServiceDetailLog log = new EsbProxyServiceDetailLog();
		log.setLogId(PkeyUtil.generateHexUUID());
		log.setProxyServiceId(proxyServiceId);
		log.setProxyServiceName(proxyServiceName);
		log.setRequestClientIp(requestClientIp);
		log.setRequestServerIp(requestServerIp);
		log.setRequestUserId(requestUserId);
		log.setRequestTime(requestTime);
		// Empty or null request and response messages are stored as a one-space CLOB rather than
		// an empty one.
		if (StringUtil.isEmpty(requestMsg)) {
			log.setRequestMsg(Hibernate.createClob(" "));
		} else {
			log.setRequestMsg(Hibernate.createClob(requestMsg));
		}
		log.setResponseCompleteTime(responseCompleteTime);
		if (StringUtil.isEmpty(responseResultMsg)) {
			log.setResponseResultMsg(Hibernate.createClob(" "));
		} else {
			log.setResponseResultMsg(Hibernate.createClob(responseResultMsg));
		}
		log.setMissionElapsedTime(missionElapsedTime);
		log.setMissionStatusId(missionStatusId);
		this.esbProxyServiceDetailLogDao.save(log);
		return log.getLogId();
	}

	public void logESBUpdate(String logId, String proxyServiceId, String proxyServiceName,
			String requestClientIp, String requestServerIp, String requestUserId, Timestamp requestTime,
			String requestMsg, Timestamp responseCompleteTime, String responseResultMsg,
			long missionElapsedTime, long missionStatusId) {
		// Looks the record up by example with only the id set; if the DAO finds nothing, a
		// BaseRuntimeException is thrown with the localized message followed by the id.
		EsbProxyServiceDetailLog log = new EsbProxyServiceDetailLog();
		log.setLogId(logId);
		log = this.esbProxyServiceDetailLogDao.find(log);
		if (log == null) {
			throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ls.m1") + logId);
		}
		// Only non-empty strings and non-null timestamps overwrite stored values, so passing null
		// or "" keeps what is already there.
		if (StringUtil.isNotEmpty(proxyServiceId)) {
			log.setProxyServiceId(proxyServiceId);
		}
		if (StringUtil.isNotEmpty(proxyServiceName)) {
			log.setProxyServiceName(proxyServiceName);
		}
		if (StringUtil.isNotEmpty(requestClientIp)) {
			log.setRequestClientIp(requestClientIp);
		}
		if (StringUtil.isNotEmpty(requestServerIp)) {
			log.setRequestServerIp(requestServerIp);
		}
		if (StringUtil.isNotEmpty(requestUserId)) {
			log.setRequestUserId(requestUserId);
		}
		if (requestTime != null) {
			log.setRequestTime(requestTime);
		}
		if (StringUtil.isNotEmpty(requestMsg)) {
			log.setRequestMsg(Hibernate.createClob(requestMsg));
		}
		if (responseCompleteTime != null) {
			log.setResponseCompleteTime(responseCompleteTime);
		}
		if (StringUtil.isNotEmpty(responseResultMsg)) {
			log.setResponseResultMsg(Hibernate.createClob(responseResultMsg));
		}
		// The two long values are always overwritten, because primitives have no "absent" value.
		// To change only the status, pass the id, nulls for strings and times, the current elapsed
		// time and the new status.
		log.setMissionElapsedTime(missionElapsedTime);
		log.setMissionStatusId(missionStatusId);

		// These debug lines print the arguments as passed, not the merged record that is saved
		// below.
		logger.debug("logId:" + logId);
		logger.debug("proxyServiceId:" + proxyServiceId);
		logger.debug("proxyServiceName:" + proxyServiceName);
		logger.debug("requestClientIp:" + requestClientIp);
		logger.debug("requestServerIp:" + requestServerIp);
		logger.debug("requestUserId:" + requestUserId);
		logger.debug("requestTime:" + requestTime);
		logger.debug("requestMsg:" + requestMsg);
		logger.debug("responseCompleteTime:" + responseCompleteTime);
		logger.debug("responseResultMsg:" + responseResultMsg);
		logger.debug("missionElapsedTime:" + missionElapsedTime);
		logger.debug("missionStatusId:" + missionStatusId);
		this.esbProxyServiceDetailLogDao.update(log);
	}

	public List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum, String userId, String url) {
		return this.hitrateLogQueryDao.getRelatedRecommendByResourceIdAndUserId(topNum, userId, url);
	}

	public List getOperatorLogList(String userId, String operateType, String resourceType, String resourceId,
			String beginTime, String endTime, String msg) {
		// A blank resourceType returns null without querying, rather than an empty list, so
		// callers must check for null.
		if (StringUtils.isBlank(resourceType)) {
			return null;
		}
		return this.logDetailDao.getOperatorLogList(userId, operateType, resourceType, resourceId, beginTime,
				endTime, msg);
	}

	/**
	 * Here the first argument is a user name, and it goes to the DAO's six-argument query; a blank
	 * resourceType again yields null.
	 */
	public List getOperatorLogList(String userName, String operateType, String resourceType, String resourceId,
			String beginTime, String endTime) {
		if (StringUtils.isBlank(resourceType)) {
			return null;
		}
		return this.logDetailDao.getOperatorLogList(userName, operateType, resourceType, resourceId, beginTime,
				endTime);
	}

	/**
	 * Deletes a single log by id; the next overload deletes by filter values through the DAO's
	 * other deleteOperLog.
	 */
	public void deleteOperatorLog(String logId) {
		this.logDetailDao.deleteOperLog(logId);
	}

	public void deleteOperatorLog(String operateType, String resourceType, String userId, String beginTime,
			String endTime) {
		this.logDetailDao.deleteOperLog(operateType, resourceType, userId, beginTime, endTime);
	}

	public String getLastLoginTime(String userId) {
		return this.logDetailDao.getLastLoginTime(userId);
	}

	public void logHit(String userId, String resourceId, String resourceType, String userClientIP,
			String resourceName) {
		// Records the hit through the static HitrateLogService.logHit with a null first argument;
		// no temporary-right text and no path are added, unlike the six-argument overload.
		HitrateLogService.logHit(null, userId, resourceId, resourceType, userClientIP, resourceName);
	}

	/**
	 * Unlike the shorter logESB, this one returns nothing and leaves null timestamps unset instead
	 * of calling the setters with null.
	 */
	public void logESB(String proxyServiceId, String proxyServiceName, String requestClientIp,
			String requestServerIp, String requestUserId, Timestamp requestTime, String requestMsg,
			Timestamp responseCompleteTime, String responseResultMsg, long missionElapsedTime,
			long missionStatusId, long lsqlExchangePsqlTime, long psqlExecTime, String lsqlText,
			String psqlText, String logTypeValue, String logTypeDesc) {
		EsbProxyServiceDetailLog log = new EsbProxyServiceDetailLog();
		log.setLogId(PkeyUtil.generateHexUUID());

		log.setProxyServiceId(proxyServiceId);
		log.setProxyServiceName(proxyServiceName);

		log.setRequestClientIp(requestClientIp);
		log.setRequestServerIp(requestServerIp);
		log.setRequestUserId(requestUserId);
		if (null != requestTime) {
			log.setRequestTime(requestTime);
		}
		if (StringUtil.isEmpty(requestMsg)) {
			log.setRequestMsg(Hibernate.createClob(" "));
		} else {
			log.setRequestMsg(Hibernate.createClob(requestMsg));
		}
		if (null != responseCompleteTime) {
			log.setResponseCompleteTime(responseCompleteTime);
		}
		if (StringUtil.isEmpty(responseResultMsg)) {
			log.setResponseResultMsg(Hibernate.createClob(" "));
		} else {
			log.setResponseResultMsg(Hibernate.createClob(responseResultMsg));
		}

		log.setMissionElapsedTime(missionElapsedTime);
		log.setMissionStatusId(missionStatusId);
		log.setlSqlExchangePsqlTime(lsqlExchangePsqlTime);
		log.setpSqlExecTime(psqlExecTime);
		// SQL texts are tested with isNotBlank, so whitespace-only text becomes a single space.
		// The message fields above use isEmpty, so a whitespace-only message is kept as given.
		if (StringUtils.isNotBlank(lsqlText)) {
			log.setlSqlText(Hibernate.createClob(lsqlText));
		} else {
			log.setlSqlText(Hibernate.createClob(" "));
		}
		if (StringUtils.isNotBlank(psqlText)) {
			log.setpSqlText(Hibernate.createClob(psqlText));
		} else {
			log.setpSqlText(Hibernate.createClob(" "));
		}
		// A null type value is skipped. Any other value must parse as an int, e.g. "3" becomes 3,
		// or Integer.parseInt throws NumberFormatException before the record is saved.
		if (null != logTypeValue) {
			log.setLogTypeValue(Integer.parseInt(logTypeValue));
		}
		log.setLogTypeDesc(logTypeDesc);
		this.esbProxyServiceDetailLogDao.save(log);
	}

	public void log(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String resourcePath) {
		// Same suffix logic as the other overloads, with resourcePath passed through to the DAO's
		// path-aware log.
		msg = msg + LogDetailUtil.getUserTempRightInfo(operatorId, operateType, resourceType, resourceId);
		getLogDetailDao().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType,
				resourceType, resourceId, resourceName, msg, oldMap, newMap, operResult, logLevel, resourcePath);
	}

	/**
	 * Turns a path into a readable name before recording the hit. A blank path leaves both name
	 * and id as "". A path that assertNumOrLine rejects is used as the name, with the id left "".
	 */
	public void logHit(String userId, String resourceId, String resourceType, String userClientIP,
			String resourceName, String resourcePath) {
		String resourcePathName = "";
		String resourcePathId = "";
		if (StringUtils.isNotBlank(resourcePath)) {
			// The accepted path is kept whole as the id and split on "-". Each segment is looked
			// up with getResourceName(1, 50, id), and non-blank titles are joined with "-". For
			// example, "12-34" with titles "Reports" and blank gives "Reports-".
			if (ValidateUtil.assertNumOrLine(resourcePath)) {
				resourcePathId = resourcePath;
				String[] pathId = resourcePath.split("-");
				for (String id : pathId) {
					String title = SpringUtil.getPrivilegeService().getResourceName(1,
							50, id);
					if (StringUtils.isNotBlank(title)) {
						resourcePathName = resourcePathName + title + "-";
					}
				}
				if (StringUtils.isNotBlank(resourcePathName)) {
					// Drops the trailing hyphen left by the loop, so "Reports-" becomes "Reports".
					// If no segment had a title, the raw path is used as the name instead.
					resourcePathName = resourcePathName.substring(0, resourcePathName.length() - 1);
				} else {
					resourcePathName = resourcePath;
				}
			} else {
				resourcePathName = resourcePath;
			}
		}
		// Passes "-1" as the operate type. A non-empty result is followed by "-" and then prefixed
		// to the resource name, giving for example "info-Name".
		String msg = LogDetailUtil.getUserTempRightInfo(userId, "-1", resourceType, resourceId);
		if (StringUtil.isNotEmpty(msg)) {
			msg = msg + "-";
		}
		// Creates a new HitrateLogService instance on each call and uses its seven-argument
		// instance method, which also takes the path name and id.
		HitrateLogService hitLogService = new HitrateLogService();
		hitLogService.logHit(userId, resourceId, resourceType, userClientIP, msg + resourceName, resourcePathName,
				resourcePathId);
	}

	public void log(String operatorId, String operatorName, String serverIp, String operateType,
			String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String resourcePath) {
		// The caller supplies operator and server address, while session id and client address
		// still come from LogInfo's static accessors.
		msg = msg + LogDetailUtil.getUserTempRightInfo(operatorId, operateType, resourceType, resourceId);

		getLogDetailDao().log(LogInfo.getSessionID(), operatorId, operatorName, serverIp,
				LogInfo.getClientAddress(), operateType, resourceType, resourceId, resourceName, msg, oldMap,
				newMap, operResult, logLevel, resourcePath);
	}

	public void logBankFor4A(String sessionId, String operatorId, String operatorName, String serverIp,
			String clientIp, String operateType, String resourceType, String resourceId, String resourceName,
			String msg, Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String bankApprove, String bankFlag,
			String resourcePath) {
		// Bank variant that also carries resourcePath; the message gets the same temporary-right
		// suffix before the DAO call.
		msg = msg + LogDetailUtil.getUserTempRightInfo(operatorId, operateType, resourceType, resourceId);
		getLogDetailDao().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType,
				resourceType, resourceId, resourceName, msg, oldMap, newMap, operResult, logLevel, bankApprove,
				bankFlag, resourcePath);
	}
}
