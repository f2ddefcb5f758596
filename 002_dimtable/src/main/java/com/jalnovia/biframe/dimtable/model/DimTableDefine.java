package com.jalnovia.biframe.dimtable.model;

import java.io.Serializable;

/**
 * Serializable bean holding the stored definition of one dimension table: its ID and data-source
 * ID, table and column names that each come with a paired Exp field, a where clause, parent links,
 * permission and type settings, and cache settings. It has no logic. Values go in through the
 * constructors or setters and come back unchanged from the getters, with null for any field never
 * assigned.
 */
public class DimTableDefine implements Serializable {

    private String dimId;

    /**
     * Has the same name and type as DimTableJndi.jndiId, but nothing here checks that a matching
     * entry exists.
     */
    private String jndiId;

    private String dimTablenameExp;

    private String dimTablename;

    private String dimCodeColExp;

    private String dimCodeCol;

    /**
     * The 20-argument constructor does not take this field, so it stays null after that
     * constructor until setDimCodeColType is called.
     */
    private String dimCodeColType;

    private String dimValueColExp;

    private String dimValueCol;

    private String dimWhere;

    private String dimPCodeColExp;

    private String dimPCodeCol;

    private String dimComment;

    private String parentDimId;

    /**
     * A Short wrapper rather than a primitive, so it is null when unset. Code that compares it as
     * a short must check for null first, because auto-unboxing null throws NullPointerException.
     */
    private Short needRight;

    private String roleType;

    private String roleResourceType;

    private String dbType;

    private String dmType;

    private String cacheRefreshTime;

    /**
     * Like needRight, a nullable Short, so the same null check applies before unboxing.
     */
    private Short inCache;
    
    /** default constructor */
    public DimTableDefine() {
    }
    
    /**
     * Sets only the two IDs; every other field, including both Short flags, stays null.
     */
    public DimTableDefine(String dimId, String jndiId) {
    	this.dimId=dimId;
    	this.jndiId=jndiId;
    }
    
    /**
     * Copies each argument into the field of the same name, in the order given. Most of the
     * neighbouring parameters are Strings, so swapping two of them, for example dimCodeCol and
     * dimValueCol, still compiles and silently stores the columns under the wrong fields.
     * dimCodeColType is the only field this constructor leaves null.
     */
    public DimTableDefine(String dimId, String jndiId, String dimTablenameExp, String dimTablename, String dimCodeColExp, String dimCodeCol, String dimValueColExp, String dimValueCol, String dimWhere, String dimPCodeColExp, String dimPCodeCol, String dimComment, String parentDimId, Short needRight, String roleType, String roleResourceType, String dbType, String dmType, String cacheRefreshTime, Short inCache) {
        this.dimId = dimId;
        this.jndiId = jndiId;
        this.dimTablenameExp = dimTablenameExp;
        this.dimTablename = dimTablename;
        this.dimCodeColExp = dimCodeColExp;
        this.dimCodeCol = dimCodeCol;
        this.dimValueColExp = dimValueColExp;
        this.dimValueCol = dimValueCol;
        this.dimWhere = dimWhere;
        this.dimPCodeColExp = dimPCodeColExp;
        this.dimPCodeCol = dimPCodeCol;
        this.dimComment = dimComment;
        this.parentDimId = parentDimId;
        this.needRight = needRight;
        this.roleType = roleType;
        this.roleResourceType = roleResourceType;
        this.dbType = dbType;
        this.dmType = dmType;
        this.cacheRefreshTime = cacheRefreshTime;
        this.inCache = inCache;
    }

    public String getDimId() {
        return this.dimId;
    }

    public void setDimId(String dimId) {
        this.dimId = dimId;
    }

    public String getJndiId() {
        return this.jndiId;
    }

    public void setJndiId(String jndiId) {
        this.jndiId = jndiId;
    }

    public String getDimTablenameExp() {
        return this.dimTablenameExp;
    }

    public void setDimTablenameExp(String dimTablenameExp) {
        this.dimTablenameExp = dimTablenameExp;
    }

    public String getDimTablename() {
        return this.dimTablename;
    }

    public void setDimTablename(String dimTablename) {
        this.dimTablename = dimTablename;
    }

    public String getDimCodeColExp() {
        return this.dimCodeColExp;
    }

    public void setDimCodeColExp(String dimCodeColExp) {
        this.dimCodeColExp = dimCodeColExp;
    }

    public String getDimCodeCol() {
        return this.dimCodeCol;
    }

    public void setDimCodeCol(String dimCodeCol) {
        this.dimCodeCol = dimCodeCol;
    }

   public String getDimCodeColType() {
       return dimCodeColType;
   }

   public void setDimCodeColType(String dimCodeColType) {
       this.dimCodeColType = dimCodeColType;
   }
   
    public String getDimValueColExp() {
        return this.dimValueColExp;
    }

    public void setDimValueColExp(String dimValueColExp) {
        this.dimValueColExp = dimValueColExp;
    }

    public String getDimValueCol() {
        return this.dimValueCol;
    }

    public void setDimValueCol(String dimValueCol) {
        this.dimValueCol = dimValueCol;
    }

    public String getDimWhere() {
        return this.dimWhere;
    }

    public void setDimWhere(String dimWhere) {
        this.dimWhere = dimWhere;
    }

    public String getDimPCodeColExp() {
        return this.dimPCodeColExp;
    }

    public void setDimPCodeColExp(String dimPCodeColExp) {
        this.dimPCodeColExp = dimPCodeColExp;
    }

    public String getDimPCodeCol() {
        return this.dimPCodeCol;
    }

    public void setDimPCodeCol(String dimPCodeCol) {
        this.dimPCodeCol = dimPCodeCol;
    }

    public String getDimComment() {
        return this.dimComment;
    }

    public void setDimComment(String dimComment) {
        this.dimComment = dimComment;
    }

    public String getParentDimId() {
        return this.parentDimId;
    }

    public void setParentDimId(String parentDimId) {
        this.parentDimId = parentDimId;
    }

    public Short getNeedRight() {
        return this.needRight;
    }

    public void setNeedRight(Short needRight) {
        this.needRight = needRight;
    }

    public String getRoleType() {
        return this.roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleResourceType() {
        return this.roleResourceType;
    }

    public void setRoleResourceType(String roleResourceType) {
        this.roleResourceType = roleResourceType;
    }

    public String getDbType() {
        return this.dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDmType() {
        return this.dmType;
    }

    public void setDmType(String dmType) {
        this.dmType = dmType;
    }

    public String getCacheRefreshTime() {
        return this.cacheRefreshTime;
    }

    public void setCacheRefreshTime(String cacheRefreshTime) {
        this.cacheRefreshTime = cacheRefreshTime;
    }

    public Short getInCache() {
        return this.inCache;
    }

    public void setInCache(Short inCache) {
        this.inCache = inCache;
    }
    
}
