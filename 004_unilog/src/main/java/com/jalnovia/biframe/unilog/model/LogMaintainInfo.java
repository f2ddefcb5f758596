/*
 * Serializable bean for one archive run. Each getter returns its field and each setter replaces
 * it, with no validation, defaults or derived values, so every field reads null until a caller
 * sets it.
 */
package com.jalnovia.biframe.unilog.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 日志维护记录（表LOG_MAINTAIN_INFO），每次日志归档写一条。
 */
public class LogMaintainInfo implements Serializable {

    /**
     * Fixed serial version, so adding or removing fields still lets earlier serialized forms be
     * read. Raise it only when those forms must be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 维护记录ID（主键）
     */
    private String infoId;

    /**
     * 名称（归档文件名）
     */
    private String infoName;

    /**
     * 类型：1为日志归档
     */
    private Integer infoType;

    /**
     * 所处理日志的开始时间
     */
    private Date startTime;

    /**
     * 所处理日志的结束时间
     */
    private Date endTime;

    /**
     * 执行时间
     */
    private Date execTime;

    /**
     * 状态：1成功，2失败，3执行中
     */
    private Integer status;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getInfoName() {
        return infoName;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public Integer getInfoType() {
        return infoType;
    }

    public void setInfoType(Integer infoType) {
        this.infoType = infoType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getExecTime() {
        return execTime;
    }

    public void setExecTime(Date execTime) {
        this.execTime = execTime;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Takes the boxed value as given: null and codes outside the three documented ones are stored
     * without complaint, so readers must handle both.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
}
