package com.jalnovia.biframe.privilege;

/**
 * One preference of a user.
 */
public interface IUserPreferForm {
}
