/*
 * Bean for one click-count rule whose identity rests on its id alone. equals and hashCode compare
 * only the id and fall back to object identity while the id is null, and toString prints the
 * table-mapped fields. Getters and setters read and replace fields directly with no checks, so
 * fields stay null (or false for the auto-generate flag) until set.
 */
package com.jalnovia.biframe.unilog.model;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 点击率记录规则：请求路径和参数符合规则的访问记为对该资源的一次点击。idAutoGenerate和resourceTypeName不对应表字段。
 */
public class SystemFunctionUri implements Serializable {

    /**
     * Fixed serial version. The two fields that are not mapped to the table are still serialized,
     * because neither is transient.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 规则ID（主键）
     */
    private String id;

    /**
     * 功能名称
     */
    private String functionName;

    /**
     * 请求路径
     */
    private String uri;

    /**
     * 请求参数，形如a=1&b=2
     */
    private String param;

    /**
     * 角色类型
     */
    private Integer roleType;

    /**
     * 资源类型
     */
    private Integer resourceType;

    /**
     * 固定的资源ID
     */
    private String resourceId;

    /**
     * 取资源ID的请求参数名
     */
    private String resourceIdParamName;

    /**
     * 取资源路径的请求参数名
     */
    private String resourcePathParamName;

    /**
     * 固定的资源路径
     */
    private String resourcePath;

    /**
     * 新增时是否自动生成ID（不对应表字段）
     */
    private boolean idAutoGenerate;

    /**
     * 资源类型名称，用于显示（不对应表字段）
     */
    private String resourceTypeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceIdParamName() {
        return resourceIdParamName;
    }

    public void setResourceIdParamName(String resourceIdParamName) {
        this.resourceIdParamName = resourceIdParamName;
    }

    public String getResourcePathParamName() {
        return resourcePathParamName;
    }

    public void setResourcePathParamName(String resourcePathParamName) {
        this.resourcePathParamName = resourcePathParamName;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Primitive boolean, so a new rule reads false here and callers cannot tell an unset flag from
     * one set to false.
     */
    public boolean isIdAutoGenerate() {
        return idAutoGenerate;
    }

    public void setIdAutoGenerate(boolean idAutoGenerate) {
        this.idAutoGenerate = idAutoGenerate;
    }

    public String getResourceTypeName() {
        return resourceTypeName;
    }

    public void setResourceTypeName(String resourceTypeName) {
        this.resourceTypeName = resourceTypeName;
    }

    /**
     * 两条规则的ID相同即为同一条规则；还没有ID的规则只等于它自己。
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SystemFunctionUri)) {
            return false;
        }
        SystemFunctionUri castOther = (SystemFunctionUri) other;
        // Runs after the identity check, so an id-less rule still equals itself but never equals
        // another rule, even one whose other fields all match.
        if (this.getId() == null || castOther.getId() == null) {
            return false;
        }
        // With one appended value this is true exactly when the two non-null ids are equal
        // strings. The remaining fields, such as uri or param, play no part.
        return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
    }

    @Override
    public int hashCode() {
        // Mirrors equals: an id-less rule hashes by identity, and a rule with an id hashes by the
        // id only. Setting or changing the id of a rule already held in a HashSet or as a HashMap
        // key moves its hash, so lookups for it then miss.
        if (this.getId() == null) {
            return System.identityHashCode(this);
        }
        return new HashCodeBuilder().append(this.getId()).toHashCode();
    }

    @Override
    public String toString() {
        // Lists the ten mapped fields in declaration order and leaves out idAutoGenerate and
        // resourceTypeName.
        return new ToStringBuilder(this).append("id", id).append("functionName", functionName).append("uri", uri)
                .append("param", param).append("roleType", roleType).append("resourceType", resourceType)
                .append("resourceId", resourceId).append("resourceIdParamName", resourceIdParamName)
                .append("resourcePathParamName", resourcePathParamName).append("resourcePath", resourcePath)
                .toString();
    }
}
