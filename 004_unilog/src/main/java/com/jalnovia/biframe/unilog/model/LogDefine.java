/*
 * Holds one log type definition as four nullable boxed fields with plain accessors and no checks.
 * Its logTypeValue and logTypeDesc share names and types with the fields of
 * EsbProxyServiceDetailLog.
 */
package com.jalnovia.biframe.unilog.model;

import java.io.Serializable;

/**
 * 日志类型定义信息类
 */
public class LogDefine implements Serializable {

    /**
     * 日志类型定义Id
     */
    private Integer defineType;
    /**
     * 日志类型标识
     */
    private String logTypeKey;
    /**
     * 日志类型
     */
    private Integer logTypeValue;
    /**
     * 日志类型描述
     */
    private String logTypeDesc;

    public Integer getDefineType() {
        return defineType;
    }

    public void setDefineType(Integer defineType) {
        this.defineType = defineType;
    }

    public String getLogTypeKey() {
        return logTypeKey;
    }

    public void setLogTypeKey(String logTypeKey) {
        this.logTypeKey = logTypeKey;
    }

    public Integer getLogTypeValue() {
        return logTypeValue;
    }

    public void setLogTypeValue(Integer logTypeValue) {
        this.logTypeValue = logTypeValue;
    }

    public String getLogTypeDesc() {
        return logTypeDesc;
    }

    public void setLogTypeDesc(String logTypeDesc) {
        this.logTypeDesc = logTypeDesc;
    }
}
