package com.jalnovia.biframe.privilege;

/**
 * A role of the privilege system.
 */
public interface IUserRole {
}
