package com.jalnovia.biframe.privilege;

/**
 * An application for temporary rights.
 */
public interface IUserRightApply {
}
