package com.jalnovia.biframe.privilege;

/**
 * Extended settings of a user.
 */
public interface IUserExt {
}
