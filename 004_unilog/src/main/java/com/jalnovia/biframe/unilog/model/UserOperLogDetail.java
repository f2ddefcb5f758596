/*
 * Serializable bean for one changed column value inside an operation log. Getters and setters read
 * and replace fields directly, and the parent log is referred to only by its id string, not by an
 * object.
 */
package com.jalnovia.biframe.unilog.model;

import java.io.Serializable;

/**
 * 操作日志明细（表USER_OPER_LOG_DETAIL）：一条操作日志中一个字段修改前或修改后的值。
 */
public class UserOperLogDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 明细ID（主键）
     */
    private String detailId;

    /**
     * 所属日志ID
     */
    private String logId;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 字段名
     */
    private String columnName;

    /**
     * 字段中文名
     */
    private String columnChn;

    /**
     * 字段值
     */
    private String columnValue;

    /**
     * 修改标志：0为修改前的值，1为修改后的值
     */
    private Integer modifiedFlag;

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        // Takes the parent id as given; nothing here checks that such a log exists.
        this.logId = logId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnChn() {
        return columnChn;
    }

    public void setColumnChn(String columnChn) {
        this.columnChn = columnChn;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    public Integer getModifiedFlag() {
        return modifiedFlag;
    }

    /**
     * Boxed and unchecked, so null or values other than 0 and 1 are stored as given. A
     * before-and-after pair for one column needs two objects, flagged 0 and 1.
     */
    public void setModifiedFlag(Integer modifiedFlag) {
        this.modifiedFlag = modifiedFlag;
    }
}
