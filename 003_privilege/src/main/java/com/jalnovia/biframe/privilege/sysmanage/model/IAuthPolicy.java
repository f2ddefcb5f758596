package com.jalnovia.biframe.privilege.sysmanage.model;

import com.jalnovia.biframe.privilege.base.vo.ReturnMsg;

/**
 * A login policy checked before login (UserLoginValidator.policyList): a false result refuses the
 * login with the result's message.
 */
public interface IAuthPolicy {

	public ReturnMsg execute(LoginInfo loginInfo);
}
