/*
 * Calls the validator bean directly, with rows inserted for each test. loginPreCheck returns an
 * empty string to allow a login, or else the localized reason. getUserLoadBalanceServer picks a
 * server either by group or by client address. @After removes every row the tests write, including
 * those of the 4A login.
 */
package com.jalnovia.biframe.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.privilege.pwdpolicy.service.UserLoginValidator;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

/** The login pre-check, the validate code and the load-balance server of bean login_userLoginValidator. */
public class UserLoginValidatorTest {

	@Test
	public void preCheckAllowsOrGivesTheReason() throws Exception {
		JdbcTemplate db = TestApp.db();
		UserLoginValidator validator = TestApp.bean("login_userLoginValidator");
		// A locked value of 1 is what UserAdminServiceImpl.isUserLocked treats as locked.
		db.update("insert into USER_USER (USERID, LOCKED) values ('USER1', 1)");
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values ('00001', 'GI7')");
		// PARAM1 '1' binds 00001 to the address in PARAM2, so only a login from that address
		// passes.
		db.update("insert into USER_USER_EXT (USERID, PARAM1, PARAM2) values ('00001', '1', '10.0.0.9')");
		assertEquals("", validator.loginPreCheck("s1", "ADMIN", "10.0.0.8", "10.0.0.1")); // admin, no group needed
		assertEquals("", validator.loginPreCheck("s1", "00001", "10.0.0.9", "10.0.0.1"));
		assertEquals(msg("login.java.lockedNoLogin"), validator.loginPreCheck("s1", "USER1", "10.0.0.8", "10.0.0.1"));
		assertEquals(Integer.valueOf(1), db.queryForObject("select count(*) from USER_OPER_LOG where OPERATORID = 'USER1' and RESOURCETYPE = 2", Integer.class));
		// USER3 has no USER_GROUP_MAP row, unlike 00001, so it fails the group check.
		assertEquals(msg("login.java.noGroupNoLogin"), validator.loginPreCheck("s1", "USER3", "10.0.0.8", "10.0.0.1"));
		assertEquals("IP" + msg("login.java.ipValidateFail"), validator.loginPreCheck("s1", "00001", "10.0.0.8", "10.0.0.1"));
		// Both hours are set two hours ahead of now, wrapping at midnight: at 23 o'clock the
		// window is 1 to 1, and the current hour lies outside it.
		String hour = String.valueOf((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24);
		// PARAM1 '0' lifts the address binding, so the time window is what refuses the login.
		db.update("update USER_USER_EXT set PARAM1 = '0', PARAM3 = ?, PARAM4 = ? where USERID = '00001'", hour, hour);
		assertEquals(msg("login.java.currentNoLogin") + "!", validator.loginPreCheck("s1", "00001", "10.0.0.8", "10.0.0.1"));

		// A live ADMIN login must exist before single login is switched on; the check then arrives
		// with another session id and is refused.
		TestApp.http("/loginFrom4A?appAcctId=biframe-ADMIN&token=4A-TOKEN-ADMIN", null, null, null);
		db.update("insert into SYS_PARAMETERS (PARAMETERID, PARAMETERVALUE) values ('SYS_SINGLE_LOGIN', '1')");
		assertEquals(msg("login.java.loginAlready"), validator.loginPreCheck("s2", "ADMIN", "10.0.0.8", "10.0.0.1"));
	}

	@Test
	public void loadBalanceServerByGroupOrByClientAddress() throws Exception {
		JdbcTemplate db = TestApp.db();
		UserLoginValidator validator = TestApp.bean("login_userLoginValidator");
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values ('00001', 'GI7')");
		db.update("insert into BALANCE_SERVER_ROLE (GROUPID, SERVERIP) values ('GI7', '10.9.9.9')");
		db.update("insert into BALANCE_SERVER (SERVERNAME, SERVERIP, ALLOWIP) values ('i7', '10.9.9.1', '192.168.*, 10.1.*')");
		db.update("insert into SYS_PARAMETERS (PARAMETERID, PARAMETERVALUE) values ('SYS_ROLEPOLICY', '1')");
		// With SYS_ROLEPOLICY 1, the server comes from the user's group through
		// BALANCE_SERVER_ROLE.
		assertEquals("10.9.9.9", validator.getUserLoadBalanceServer("00001", "10.1.2.3", "10.0.0.1"));
		db.update("update SYS_PARAMETERS set PARAMETERVALUE = '0' where PARAMETERID = 'SYS_ROLEPOLICY'");
		db.update("insert into SYS_PARAMETERS (PARAMETERID, PARAMETERVALUE) values ('SYS_USE_BALANCE', '1')");
		// With role policy off and balancing on, the server is the BALANCE_SERVER row whose
		// allowed patterns accept the client address.
		assertEquals("10.9.9.1", validator.getUserLoadBalanceServer("00001", "10.1.2.3", "10.0.0.1"));
		// This client address does not begin with either allowed pattern, so the third argument is
		// returned.
		assertEquals("10.0.0.1", validator.getUserLoadBalanceServer("00001", "110.1.2.3", "10.0.0.1"));
	}

	@Test
	public void validateCodeIsFourLettersOrDigitsKeptInTheSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		String code = UserLoginValidator.initLoginValidateCode(request);
		assertTrue(code.matches("[a-zA-Z0-9]{4}"));
		assertEquals(code, request.getSession().getAttribute("validateCode"));
	}

	/**
	 * Runs after each test, failed ones too, so inserted rows and parameters do not leak into
	 * other tests.
	 */
	@After
	public void deleteRows() throws Exception {
		JdbcTemplate db = TestApp.db();
		db.update("delete from USER_USER where USERID = 'USER1'");
		db.update("delete from USER_GROUP_MAP where GROUP_ID = 'GI7'");
		db.update("delete from USER_USER_EXT where USERID = '00001'");
		db.update("delete from USER_OPER_LOG where OPERATORID in ('USER1', 'biframe-ADMIN')");
		db.update("delete from SYS_PARAMETERS where PARAMETERID in ('SYS_SINGLE_LOGIN', 'SYS_ROLEPOLICY', 'SYS_USE_BALANCE')");
		db.update("delete from BALANCE_SERVER_ROLE where GROUPID = 'GI7'");
		db.update("delete from BALANCE_SERVER where SERVERNAME = 'i7'");
	}

	private static String msg(String key) {
		return LocaleUtil.getLocaleMessage("login", key);
	}
}
