package com.jalnovia.biframe.privilege;

/**
 * A role granted to a group.
 */
public interface IGroupRoleMap {
}
