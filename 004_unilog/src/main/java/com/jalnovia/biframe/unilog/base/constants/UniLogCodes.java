/*
 * Supplies unilog configuration keys, data-model field type codes, the cache key for log
 * definitions, and two static helpers. getRoleTypeName maps role types 0, 1 and 2 to localized
 * labels from the logService bundle. getUnilogTempFileDir builds the upload temp directory under
 * the configured common upload path and creates it when it is absent.
 */
package com.jalnovia.biframe.unilog.base.constants;

import com.jalnovia.biframe.common.SysCodes;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UniLogCodes extends SysCodes {

	protected static final transient Logger log = Logger.getLogger(UniLogCodes.class);

	/** unilog的配置表对应的key **/
	public static final String AIBI_UNILOG_PROPERTIES = "AIBI_UNILOG_PROPERTIES";
	/** unilogadmin的配置表对应的key **/
	public static final String AIBI_UNILOG_PROPERTIES_ADMIN = "AIBI_UNILOG_PROPERTIES_ADMIN";


	/** 定义数据模型的字段类型为int **/
	public static final int DATA_TYPE_INT = 1;
	/** 定义数据模型的字段类型为double **/
	public static final int DATA_TYPE_DOUBLE = 2;
	/** 定义数据模型的字段类型为percent **/
	public static final int DATA_TYPE_PERSENT = 3;
	/** 定义数据模型的字段类型为account **/
	public static final int DATA_TYPE_ACCOUNT = 4;
	/** 定义数据模型的字段类型为string **/
	public static final int DATA_TYPE_STRING = 5;

	/** 定义数据模型的字段类型为date 日期 * */
	public static final int DATA_TYPE_DATE = 6;

	/* 定义数据模型的字段类型为date 时间戳 * */
	public static final int DATA_TYPE_TIME = 7;

	/** unilog临时文件夹名称 **/
	public static final String UNILOG_TEMP_DIR = "unilog_upload";

	/** 日志定义在cache_service中的key */
	public static final String CACHE_KEY_LOG_DEFINE = "unilog-log-define";

	/**
	 * 返回页面显示的角色类型描述
	 */
	public static String getRoleTypeName(int roleType) {
		// Role types other than 0, 1 or 2 skip every branch and get this empty string.
		String roleTypeName = "";
		if (roleType == 0) {
			roleTypeName = LocaleUtil.getLocaleMessage("logService", "uniLog.java.TTA.m7");
		} else if (roleType == 1) {
			roleTypeName = LocaleUtil.getLocaleMessage("logService", "uniLog.java.TTA.m6");
		} else if (roleType == 2) {
			roleTypeName = LocaleUtil.getLocaleMessage("logService", "uniLog.java.TTA.m5");
		}
		return roleTypeName;
	}

	public static String getUnilogTempFileDir() {
		String tempDir = Configure.getInstance().getProperty("SYS_COMMON_UPLOAD_PATH");
		// A blank or missing upload path is logged and then stops the call with a
		// RuntimeException, so no directory is built from an empty base.
		if (StringUtils.isBlank(tempDir)) {
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ulc.m1"));
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ulc.m2"));
		}
		// For example, a base of /data/upload on a Unix host gives /data/upload/unilog_upload.
		tempDir += (File.separator + UniLogCodes.UNILOG_TEMP_DIR);
		log.debug("----tempDir:" + tempDir);
		File tempFile = new File(tempDir);
		// mkdirs also creates any missing parent folders; the method returns the path string, not
		// the File.
		if (!tempFile.exists())
			tempFile.mkdirs();
		return tempDir;
	}

}
