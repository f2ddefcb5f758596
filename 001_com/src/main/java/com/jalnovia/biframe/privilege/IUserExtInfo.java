package com.jalnovia.biframe.privilege;

/**
 * One item of extended user information.
 */
public interface IUserExtInfo {
}
