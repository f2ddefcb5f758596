/*
 * Exercises UserPrivilegeServiceImpl against the fixed data served at the URL that setUp stores in
 * the static InitClient.WEBOS_SERVER. Each test builds a fresh service, makes one or more lookups
 * (users, groups, companies, cities, menu items, rights) and checks the ids, names and list orders
 * returned. The expected values exist only in that backing data, so the tests pass only while a
 * server with that exact data answers on localhost. City ids in the data grow by level: two
 * characters for a city (A0), four for a county (A0A2), seven for a department (A0A2002).
 */
package com.jalnovia.biframe.privilege.webosimpl;

import com.jalnovia.biframe.privilege.ICity;
import com.jalnovia.biframe.privilege.IMenuItem;
import com.jalnovia.biframe.privilege.IUser;
import com.jalnovia.biframe.privilege.IUserCompany;
import com.jalnovia.biframe.privilege.IUserGroup;
import com.jalnovia.biframe.privilege.IUserPrivilegeService;
import com.jalnovia.biframe.privilege.IUserRight;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Extends the JUnit 3 TestCase, so the runner calls setUp and tearDown around every method named
 * test*, whatever the JUnit 4 annotations say.
 */
public class UserPrivilegeServiceTest extends TestCase {

	@Before
	public void setUp() throws Exception {
		// The setting is static and shared, so it must be in place before any service call in
		// every test.
		InitClient.WEBOS_SERVER = "http://localhost:8082/rpc/UserPrivilegeService.jsp";
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testGetUser(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		service.getUser("DUWT");
		// An id with no matching user is expected to give null rather than an exception.
		assertNull(service.getUser("1234"));
	}
	
	@Test
	public void testGetUsersOfDepartment(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<IUser> users = service.getUsersOfDepartment(30);
		
		// Department 30 is expected to hold exactly one user.
		assertEquals(1,users.size());
		IUser u = users.get(0);
		assertEquals("ASASFDAS",u.getUserid());
	}
	
	@Test
	public void testGetUsersByGroupId(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<IUser> users = service.getUsersByGroupId("GROUPB");
		assertEquals(1,users.size());
		IUser u = users.get(0);
		assertEquals("USER3",u.getUserid());
		
	}
	
	@Test
	public void testGetUserCurrentCity(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		String city1 = service.getUserCurrentCity("ADMIN");
		// ADMIN's current city is the top-level id 290, while USER3's is the two-character city
		// A0.
		assertEquals("290",city1);
		String city2 = service.getUserCurrentCity("USER3");
		assertEquals("A0",city2);
	}
	
	@Test
	public void testGetUserDmCity(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		assertEquals("290_1",service.getUserDmCity("ADMIN", "CITY"));
		// For ADMIN the level "-1" gives the same answer as "CITY".
		assertEquals("290_1",service.getUserDmCity("ADMIN", "-1"));
		// Several cities come back as one comma-joined string, each id with the "_1" suffix, in
		// the order the data gives, e.g. D0 and B0 become "D0_1,B0_1".
		assertEquals("D0_1,B0_1",service.getUserDmCity("USER1", "CITY"));
		assertEquals("C0C0_1,B0B3_1,A0AE_1,B0B2_1,A0A2_1",service.getUserDmCity("CVCV", "COUNTY"));
		assertEquals("C0CB003_1,C0CB002_1,A0A2002_1,C0C2002_1,C0C2003_1,A0A2009_1",service.getUserDmCity("ASASFDAS", "DEPT"));
	}
	
	@Test
	public void testIsAdminUser(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		// CVCV counts as an admin even though it has no cities of its own.
		assertEquals(true,service.isAdminUser("ADMIN"));
		assertEquals(true,service.isAdminUser("CVCV"));
		assertEquals(false,service.isAdminUser("USER1"));
	}
	
	@Test
	public void testGetDmCity(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		// With DBTYPE_APP the ids come back bare ("D0"), and a "1|2" filter with level "-1" gives
		// the same result as empty arguments.
		assertEquals("D0,B0",service.getDmCity("USER1", "1|2", "-1", "DBTYPE_APP"));
		assertEquals("D0,B0",service.getDmCity("USER1", "", "", "DBTYPE_APP"));
		assertEquals("290",service.getDmCity("ADMIN", "", "", "DBTYPE_APP"));
		// With DBTYPE_DW the same lookups return the "_1"-suffixed ids that getUserDmCity gives.
		assertEquals("290_1",service.getDmCity("ADMIN", "", "-1", "DBTYPE_DW"));
		assertEquals("290_1",service.getDmCity("ADMIN", "1|2", "-1", "DBTYPE_DW"));
		assertEquals("D0_1,B0_1",service.getDmCity("USER1", "", "CITY", "DBTYPE_DW"));
		assertEquals("D0_1,B0_1",service.getDmCity("USER1", "", "-1", "DBTYPE_DW"));
		assertEquals("D0_1,B0_1",service.getDmCity("USER1", "1|2", "-1", "DBTYPE_DW"));
		// A "|"-separated parent filter narrows the list. Of CVCV's five counties, only A0A2_1 and
		// A0AE_1 lie under A0_1, so only those two return.
		assertEquals("A0A2_1,A0AE_1",service.getDmCity("CVCV", "A0_1", "COUNTY", "DBTYPE_DW"));
		// With the filter "A0_1|A0A2_1", only ASASFDAS's departments under A0A2 remain: A0A2002_1
		// and A0A2009_1 out of the six that getUserDmCity returns.
		assertEquals("A0A2002_1,A0A2009_1",service.getDmCity("ASASFDAS", "A0_1|A0A2_1", "DEPT", "DBTYPE_DW"));
	}
	
	@Test
	public void testGetShowDmCity(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		// Expected to give the same strings as getDmCity for the same arguments.
		assertEquals("D0,B0",service.getShowDmCity("USER1", "1|2", "-1", "DBTYPE_APP"));
		assertEquals("D0,B0",service.getShowDmCity("USER1", "", "", "DBTYPE_APP"));
		assertEquals("290",service.getShowDmCity("ADMIN", "", "", "DBTYPE_APP"));
		assertEquals("290_1",service.getShowDmCity("ADMIN", "", "-1", "DBTYPE_DW"));
		assertEquals("290_1",service.getShowDmCity("ADMIN", "1|2", "-1", "DBTYPE_DW"));
		assertEquals("D0_1,B0_1",service.getShowDmCity("USER1", "", "CITY", "DBTYPE_DW"));
		assertEquals("D0_1,B0_1",service.getShowDmCity("USER1", "", "-1", "DBTYPE_DW"));
		assertEquals("D0_1,B0_1",service.getShowDmCity("USER1", "1|2", "-1", "DBTYPE_DW"));
		assertEquals("A0A2_1,A0AE_1",service.getShowDmCity("CVCV", "A0_1", "COUNTY", "DBTYPE_DW"));
		assertEquals("A0A2_1,A0AE_1",service.getShowDmCity("CVCV", "A0_1", "COUNTY", "DBTYPE_DW"));
		
	}
	
	@Test
	public void testGetRight(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		InitClient.WEBOS_SERVER = "http://localhost:8082/rpc/UserPrivilegeService.jsp";
		// Has no assertion, so it passes unless the call throws. The arguments 2 and 5 are passed
		// as they stand.
		List<IUserRight> userrightlist1= service.getRight("ADMIN", 2, 5);
	 for (IUserRight right : userrightlist1) {
	  System.out.println(right.getResourceId()); 
	}
	}
	
	@Test
	public void testGetAllSubGroupsByUserId(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<IUserGroup> usergroup = service.getAllSubGroupsByUserId("00001");
		// Three groups are expected but only the first two are checked. Group 111 comes first and
		// its parent GROUPB second, and GROUPB's own parent GroupA does not appear in that part of
		// the list.
		assertEquals(3,usergroup.size());
		IUserGroup group0 = usergroup.get(0);
		assertEquals("111",group0.getGroupid());
		assertEquals("用户组C",group0.getGroupname());
		assertEquals("GROUPB",group0.getParentid());
		IUserGroup group1 = usergroup.get(1);
		assertEquals("GROUPB",group1.getGroupid());
		assertEquals("用户组B",group1.getGroupname());
		assertEquals("GroupA",group1.getParentid());
	}
	
	@Test
	public void testGetAllSubUsersByUserId(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<IUser> users = service.getAllSubUsersByUserId("00001");
		assertEquals(2,users.size());
		IUser user0 = users.get(0);
		assertEquals("USER 111",user0.getUserid());
		IUser user1 = users.get(1);
		// USER3 is reached because it is the sole member of GROUPB, which the previous test finds
		// among 00001's sub-groups.
		assertEquals("USER3",user1.getUserid());
	}
	
	@Test
	public void testGetAllUsers(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<IUser> users = service.getAllUsers();
		assertEquals(10,users.size());
		IUser user0 = users.get(0);
		assertEquals("ADMIN",user0.getUserid());
		// Checking index 8 pins the server's ordering of the ten users as well as their count.
		IUser user8 = users.get(8);
		assertEquals("USER3",user8.getUserid());
	}
	
	
	@Test
	public void testGetUserGroupById(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		IUserGroup group = service.getUserGroupById("123");
		assertEquals("123",group.getGroupid());
		assertEquals("123用户组",group.getGroupname());
		assertEquals("GroupA",group.getParentid());
	}
	
	@Test
	public void testGetUserCompanyById(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		IUserCompany comp = service.getUserCompanyById("22");
		// The company id and parent id are compared through toString, so their types need not be
		// String.
		assertEquals("22", comp.getDeptid().toString());
		assertEquals("铜川地区", comp.getTitle());
		assertEquals("S22", comp.getServiceCode());
		// Company 21 is the parent here, matching the first entry that getSubCompanyById("21")
		// returns below.
		assertEquals("21", comp.getParentid().toString());
	}
	
	@Test
	public void testGetAllUserCompany(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<IUserCompany> comps = service.getAllUserCompany();
		// Index 1 is checked: company 2, whose parent id is 0.
		assertEquals(30,comps.size());
		IUserCompany comp = comps.get(1);
		assertEquals("2", comp.getDeptid().toString());
		assertEquals("西安总部", comp.getTitle());
		assertEquals("0", comp.getParentid().toString());
		assertEquals("S02", comp.getServiceCode());		
	}
	
	@Test
	public void testGetCityByCityID(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		ICity city0 = service.getCityByCityID("290");
		assertEquals("290",city0.getCityId());
		assertEquals("陕西省",city0.getCityName());
		ICity city1 = service.getCityByCityID("D0");
		assertEquals("D0",city1.getCityId());
		assertEquals("咸阳",city1.getCityName());
	}
	
	@Test
	public void testGetAllCity(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<ICity> cities = service.getAllCity();
		// The list holds ten cities, with H0 at index 7, so both the count and the order are fixed
		// by the data.
		assertEquals(10,cities.size());
		
		ICity city0 = cities.get(0);
		assertEquals("A0",city0.getCityId());
		assertEquals("西安",city0.getCityName());
		ICity city7 = cities.get(7);
		assertEquals("H0",city7.getCityId());
		assertEquals("商州",city7.getCityName());
	}
	
	@Test
	public void testGetMeunItemById(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		IMenuItem menuItem = service.getMeunItemById(312);
		assertEquals("312",menuItem.getMenuItemId().toString());
		assertEquals("大厦",menuItem.getMenuItemTitle());
		assertEquals("1231",menuItem.getParentId().toString());
		assertEquals("./dasha.html",menuItem.getUrl());
		assertEquals("KHFX",menuItem.getApplicationId());
		// Menu item 312 is a leaf entry with a URL, not a folder.
		assertEquals(false,menuItem.isFolderOrNot());
	}
		
	@Test
	public void testGetCityByUser(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<ICity> cities1 = service.getCityByUser("ADMIN");
		assertEquals(1,cities1.size());
		ICity city0 = cities1.get(0);
		assertEquals("290",city0.getCityId());
		assertEquals("陕西省",city0.getCityName());
		
		List<ICity> cities2 = service.getCityByUser("USER1");
		assertEquals(2,cities2.size());
		ICity city1 = cities2.get(0);
		assertEquals("D0",city1.getCityId());
		assertEquals("咸阳",city1.getCityName());
		ICity city2 = cities2.get(1);
		assertEquals("B0",city2.getCityId());
		assertEquals("铜川",city2.getCityName());		
		
		List<ICity> cities3 = service.getCityByUser("CVCV");
		// A user with no city rows gets an empty list, not null.
		assertEquals(0,cities3.size());
		
	}
	
	@Test
	public void testGetAllMenuItem(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		InitClient.WEBOS_SERVER = "http://localhost:8082/rpc/UserPrivilegeService.jsp";
		List<IMenuItem> itemlist =service.getAllMenuItem("ADMIN");
		// Has no assertion. get(0) throws if ADMIN has no menu items.
		IMenuItem item= itemlist.get(0);
		System.out.println(item.getMenuItemId());
	}
	
	
	
	@Test
	public void testGetSubCitysById(){
		
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<ICity> cities1 = service.getSubCitysById("290");
		// The sub-city list for 290 has eleven entries and A0 sits at index 1, not index 0.
		assertEquals(11,cities1.size());
		ICity city1 = cities1.get(1);
		assertEquals("A0",city1.getCityId());
		assertEquals("西安",city1.getCityName());
		
		List<ICity> cities2 = service.getSubCitysById("C0");
		assertEquals(19,cities2.size());
		ICity city2 = cities2.get(3);
		assertEquals("C0C2",city2.getCityId());
		assertEquals("陈仓区",city2.getCityName());
		// County entries also carry the DM ids of their city and their own county, each with the
		// "_1" suffix.
		assertEquals("C0_1",city2.getDmCityId());
		assertEquals("C0C2_1",city2.getDmCountyId());
		
		List<ICity> cities3 = service.getSubCitysById("B0B2");
		assertEquals(6,cities3.size());
		ICity city3 = cities3.get(5);
		// Children of the county B0B2 are seven-character department ids, the county id plus three
		// digits, e.g. B0B2005.
		assertEquals("B0B2005",city3.getCityId());
		assertEquals("耀州城区",city3.getCityName());
		
	}
	
	@Test
	public void testGetSubCompanyById(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<IUserCompany> companylist = service.getSubCompanyById("21");
		
		// Three sub-companies are expected, listed by id from 22 upward.
		assertEquals(3,companylist.size());
		IUserCompany company0 = companylist.get(0);
		assertEquals("22", company0.getDeptid().toString());
		assertEquals("铜川地区", company0.getTitle());
		IUserCompany company1 = companylist.get(1);
		assertEquals("23", company1.getDeptid().toString());
		assertEquals("铜川分部", company1.getTitle());
	}
	
	@Test
	public void testGetSubMenuItemById(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		// Has no assertion. It only checks that the call completes for menu 801000 and user 00001
		// with the flag false.
		service.getSubMenuItemById(801000, "00001", false);
	}
	
	@Test
	public void testHaveOperRight(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		// The operation code BM-DTAL-CM-ED extends the resource code BM-DTAL-CM it is checked
		// under.
		assertEquals(true,service.haveOperRight("00001", "BM-DTAL-CM", "BM-DTAL-CM-ED"));
	}
	
	@Test
	public void testGetUserList(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		List<String> userIds = new ArrayList<String>();
		userIds.add("ADMIN");
		userIds.add("USER3");
		// The users are expected back in the same order as the requested ids.
		List<IUser> users = service.getUserList(userIds);
		assertEquals(2,users.size());
		IUser user0 = users.get(0);
		IUser user1 = users.get(1);
		assertEquals("ADMIN",user0.getUserid());
		assertEquals("超级管理员",user0.getUsername());
		assertEquals("USER3",user1.getUserid());
		assertEquals("3员工",user1.getUsername());
	}
	
	@Test
	public void testGetCityByDmCity(){
		IUserPrivilegeService service = new UserPrivilegeServiceImpl();
		// Maps a DM id back to its city: "A0_1" at CITY level resolves to A0.
		ICity city1 = service.getCityByDmCity("A0_1", "CITY");
		assertEquals("A0",city1.getCityId());
		assertEquals("西安",city1.getCityName());
		ICity city2 = service.getCityByDmCity("G0_1", "CITY");
		assertEquals("G0",city2.getCityId());
		assertEquals("安康",city2.getCityName());
		ICity city3 = service.getCityByDmCity("290_1", "CITY");
		assertEquals("290",city3.getCityId());
		assertEquals("陕西省",city3.getCityName());
		// A DM id that the data lacks gives null.
		assertNull(service.getCityByDmCity("Q0_1", "CITY"));
	}

}
