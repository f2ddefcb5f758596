/*
 * Decides whether a login may proceed from the client's IP address. It first applies a host check
 * from the password-policy layer, then reads the user's extended record through the service
 * locator. A flag in param1 marks the account as IP-bound, and param2 holds the one allowed
 * address. Every path that does not pass a check ends at the shared failing return.
 */
package com.jalnovia.biframe.privilege.sysmanage.model;

import com.jalnovia.biframe.privilege.base.vo.ReturnMsg;
import com.jalnovia.biframe.privilege.model.UserUserExt;
import com.jalnovia.biframe.privilege.pwdpolicy.service.UserPolicy;
import com.jalnovia.biframe.privilege.sysmanage.service.IUserAdminService;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import org.apache.log4j.Logger;

public class IpPolicy implements IAuthPolicy {

	private static Logger log = Logger.getLogger(IpPolicy.class);


	@Override
	public ReturnMsg execute(LoginInfo loginInfo) {
		log.info("in IpPolicy");
		String userId = loginInfo.getUserId();
		String strIp = loginInfo.getClientIp();
		// The host check runs before the record lookup, so a refusal here never touches the user
		// service.
		if(!UserPolicy.isUserCanLogon(userId, strIp)){
			return new ReturnMsg(false, ""+LocaleUtil.getLocaleMessage("login", "login.java.hostNoLogin")+"");
		}
		
		//资源权限管理数据校验
		try{
			IUserAdminService userService = (IUserAdminService)SystemServiceLocator.getInstance().getService("right_userAdminService");
			UserUserExt userExt = userService.getUserExt(userId);
			// No extended record counts as a pass, not a refusal.
			if(userExt == null){
				return new ReturnMsg(true, LocaleUtil.getLocaleMessage("login", "login.java.noBindNoLogin"));
			}
			
			String isBind = userExt.getParam1();
			// The account counts as unbound when the flag is null, blank or "0" after trimming, so
			// " 0 " also passes.
			if( isBind == null || isBind.trim().length()<1 || isBind.trim().equals("0")){	//未绑定ip
				return new ReturnMsg(true,"IP"+LocaleUtil.getLocaleMessage("login", "login.java.validatePass"));
			}
			//登录ip的认证
			String bindIp = userExt.getParam2();
			log.info("bindIp=["+bindIp+"],strIp=["+strIp+"]");
			// Only the bound address is trimmed before it is compared with the client IP as given,
			// and a blank binding accepts any address.
			if( bindIp==null || bindIp.trim().length()<1 ||bindIp.trim().equals(strIp)){
				return new ReturnMsg(true,"IP"+LocaleUtil.getLocaleMessage("login", "login.java.validatePass"));
			}
		}catch(Exception e){
			// The exception is only printed, so control falls to the failing return below.
			e.printStackTrace();
		}
		// Reached when a non-blank bound address differs from the client IP, or when the lookup
		// threw.
		return new ReturnMsg(false,"IP"+LocaleUtil.getLocaleMessage("login", "login.java.ipValidateFail"));
	}
}
