package com.jalnovia.biframe.privilege;

/**
 * An application known to the privilege system.
 */
public interface IUserApplication {
}
