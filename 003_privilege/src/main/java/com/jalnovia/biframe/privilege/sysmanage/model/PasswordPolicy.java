package com.jalnovia.biframe.privilege.sysmanage.model;

/**
 * The password rules among the login policies; LoginTimePolicy writes its log under this name.
 */
public class PasswordPolicy {
}
