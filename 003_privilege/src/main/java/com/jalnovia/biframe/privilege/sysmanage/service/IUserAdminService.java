package com.jalnovia.biframe.privilege.sysmanage.service;

import com.jalnovia.biframe.privilege.IUserGroup;
import com.jalnovia.biframe.privilege.model.UserUserExt;

/**
 * User administration over the privilege tables (Spring bean "right_userAdminService").
 */
public interface IUserAdminService {

	/**
	 * Whether the user is locked and may not log in.
	 */
	public boolean isUserLocked(String userId);

	public boolean isAdminUser(String userId);

	/**
	 * The group of the user; null when the user belongs to none.
	 */
	public IUserGroup getGroup(String userId);

	/**
	 * The login settings of the user; null when there are none.
	 */
	public UserUserExt getUserExt(String userId);
}
