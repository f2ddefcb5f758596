/*
 * Tests the WebOS privilege and memory-flash clients against a local server that TestApp.start()
 * launches once for the class, with new service objects built before each test. Two tests change
 * the static InitClient.WEBOS_SERVER, which all tests share, and put it back afterwards.
 */
package com.jalnovia.biframe.privilege.webosimpl;

import static org.junit.Assert.*;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.privilege.ICity;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * Privilege look-ups and memory-flash sync through the WebOS clients against the stand-in (stubs/,
 * data standin/webos-data.json) that client_conf.properties names.
 */
public class WebosClientTest {

	private UserPrivilegeServiceImpl privilege;
	private MemoryFlashServiceImpl flash;

	@BeforeClass
	public static void startStandIn() throws Exception {
		TestApp.start();
	}

	@Before
	public void setUp() {
		privilege = new UserPrivilegeServiceImpl();
		flash = new MemoryFlashServiceImpl();
	}

	@Test
	public void privilegeLookups() {
		assertEquals(7, privilege.getAllUsers().size());
		assertEquals("3员工", privilege.getUser("USER3").getUsername());
		assertEquals("用户组B", privilege.getGroupObject("USER3").getGroupname());
		assertEquals(3, privilege.getValidChildGroups("GroupA").size());
		assertEquals("铜川分部", privilege.getUserDept("USER3").getTitle());
		List<ICity> cities = privilege.getCityByUser("USER1");
		assertEquals("咸阳", cities.get(0).getCityName());
		assertEquals("铜川", cities.get(1).getCityName());
		assertEquals("D0_1,B0_1", privilege.getUserDmCity("USER1", "CITY"));
		assertEquals("A0A2", privilege.getDmCity("CVCV", "A0_1", "COUNTY", "DBTYPE_APP"));
		assertTrue(privilege.isAdminUser("CVCV"));
		assertFalse(privilege.isAdminUser("USER1"));
		assertEquals("大厦", privilege.getResourceName(1, 50, "312"));
	}

	@Test
	public void staffSync() {
		assertEquals("0", flash.synStaffInfo("USER1,USER3", 1));
		// A user the server does not know makes the sync answer "2", while known users give "0".
		assertEquals("2", flash.synStaffInfo("NOBODY", 1));
	}

	@Test
	public void refusalRaisesServerText() {
		try {
			privilege.isAdminUser("NOBODY");
			fail();
		} catch (ServiceException e) {
			assertEquals("unknown user NOBODY", e.getMessage());
		}
	}

	@Test
	public void withoutClientConfTheServerStays() {
		String server = InitClient.WEBOS_SERVER;
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// A loader with no parent finds no resources, so the constructors below cannot read
		// client_conf.properties. The old loader is restored in finally.
		thread.setContextClassLoader(new ClassLoader(null) {
		}); // finds no client_conf.properties
		try {
			new UserPrivilegeServiceImpl();
			new MemoryFlashServiceImpl();
		} finally {
			thread.setContextClassLoader(loader);
		}
		assertEquals(server, InitClient.WEBOS_SERVER);
	}

	@Test
	public void unreachableServerGivesOne() throws Exception {
		// Port 0 takes a free port, and stopping at once leaves an address where nothing listens,
		// for which the sync answers "1".
		StandInServer down = StandInServer.start(0);
		int port = down.port();
		down.stop();
		String server = InitClient.WEBOS_SERVER;
		InitClient.WEBOS_SERVER = "http://localhost:" + port + "/rpc/UserPrivilegeService.jsp";
		try {
			assertEquals("1", flash.synStaffInfo("USER1", 1));
		} finally {
			InitClient.WEBOS_SERVER = server;
		}
	}
}
