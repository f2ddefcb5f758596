/*
 * Holds the subset of a dimension table definition needed to parse it, together with a JNDI name
 * and encoding. An instance is built either empty and filled through setters, or from one
 * positional row array. The fields are protected, so subclasses can read and change them without
 * the accessors.
 */
package com.jalnovia.biframe.dimtable.model;

/**
 * 维表解析所需信息 
 */
public class DimTableInfo {
    protected String dimId;
    protected String tableName;
    protected String code;
    protected String value;
    protected String parent;
    protected String where;
    /**
     * A nullable Short, so callers must check for null before unboxing it.
     */
    protected Short inCach;
    protected String jndiName;
    protected String jndiEncoding;
    
    public DimTableInfo() {
    }

    /**
     * Maps a row by position: 0 dimId, 1 tableName, 2 code, 3 value, 4 parent, 5 where, 6 inCach,
     * which must be a Short, 7 jndiName and 8 jndiEncoding. Null elements are accepted. An element
     * of another type throws ClassCastException, an array shorter than nine throws
     * ArrayIndexOutOfBoundsException, and elements past index 8 are ignored.
     */
    public DimTableInfo(Object[] hibernateResult) {
        dimId = (String) hibernateResult[0];
        tableName = (String) hibernateResult[1];
        code = (String) hibernateResult[2];
        value = (String) hibernateResult[3];
        parent = (String) hibernateResult[4];
        where = (String) hibernateResult[5];
        inCach = (Short) hibernateResult[6];
        jndiName = (String) hibernateResult[7];
        jndiEncoding = (String) hibernateResult[8];
    }

    public String getDimId() {
        return dimId;
    }

    public void setDimId(String dimId) {
        this.dimId = dimId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public String getJndiEncoding() {
        return jndiEncoding;
    }

    public void setJndiEncoding(String jndiEncoding) {
        this.jndiEncoding = jndiEncoding;
    }

    public Short getInCach() {
        return inCach;
    }

    public void setInCach(Short inCach) {
        this.inCach = inCach;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
