/*
 * Allows or refuses a login by comparing the current hour of the day with an hour window in the
 * user's extended record, where param3 is the start and param4 is the end. The record comes from
 * the user service through the service locator, and a missing record passes. A bound that is
 * absent stays at a default that never rejects. An exception thrown during the lookup also ends at
 * the passing return.
 */
package com.jalnovia.biframe.privilege.sysmanage.model;

import com.jalnovia.biframe.privilege.base.vo.ReturnMsg;
import com.jalnovia.biframe.privilege.model.UserUserExt;
import com.jalnovia.biframe.privilege.sysmanage.service.IUserAdminService;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class LoginTimePolicy implements IAuthPolicy {

	private static Logger log = Logger.getLogger(PasswordPolicy.class);

	@Override
	public ReturnMsg execute(LoginInfo loginInfo) {
		log.info("in LoginTimePolicy");
		String userId = loginInfo.getUserId();

		try{
			IUserAdminService userService = (IUserAdminService)SystemServiceLocator.getInstance().getService("right_userAdminService");
			UserUserExt userExt = userService.getUserExt(userId);
			if(userExt == null){
				return new ReturnMsg(true, ""+LocaleUtil.getLocaleMessage("login", "login.java.noTimeLimitNoLogin")+"!");
			}
			String begin = userExt.getParam3();
			String end = userExt.getParam4();
			// The defaults -1 and 999 lie outside 0–23, so a bound that is not set leaves that
			// side of the window open.
			int beginHour = -1;
			int endHour = 999;
			try{
				if (begin != null && begin.trim().length() > 0) {
					beginHour = Integer.parseInt(begin.trim());
				}
				if (end != null && end.trim().length() > 0) {
					endHour = Integer.parseInt(end.trim());
				}
			}catch(Exception e){
				// A parse failure keeps any bound already parsed: begin "8" with end "x" gives the
				// window 8 to 999.
				e.printStackTrace();
				log.error(""+LocaleUtil.getLocaleMessage("login", "login.java.parseLoginTimeFail")+".");
			}
			// HOUR_OF_DAY runs 0–23 in the JVM's default time zone.
			int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			//验证时间策略
			if (currentHour < beginHour || currentHour > endHour) {
				// Both bounds are inclusive: with 8 and 18, hours 8 through 18 pass, while 7 and
				// 19 are refused.
				return new ReturnMsg(false,""+LocaleUtil.getLocaleMessage("login", "login.java.currentNoLogin")+"!");
			}
		}catch(Exception e){
			// Lookup errors are only printed, so the login falls through to the passing return.
			e.printStackTrace();
		}
		return new ReturnMsg(true,""+LocaleUtil.getLocaleMessage("login", "login.java.currentCanLogin")+"!");
	}
}
