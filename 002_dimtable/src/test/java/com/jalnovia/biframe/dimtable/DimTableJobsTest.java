/*
 * Exercises the dimension-table service from end to end. Class setup creates three dimension
 * tables in jdbc/dimdata and registers one JNDI row and three definitions in the application
 * database, then reloads the settings cache; class teardown removes all of these. Before each
 * test, enterApp switches the thread's context loader to the application's loader, and leaveApp
 * restores it afterwards. Tests that change shared rows, or the static DimTableConstants.NOCACHE,
 * undo the change in finally blocks and refresh the data cache, so that later tests again see the
 * names the setup inserted.
 */
package com.jalnovia.biframe.dimtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.dimtable.dao.impl.DimTableDaoImpl;
import com.jalnovia.biframe.dimtable.model.DimTableDefine;
import com.jalnovia.biframe.dimtable.model.DimTableJndi;
import com.jalnovia.biframe.dimtable.model.DsContext;
import com.jalnovia.biframe.dimtable.service.IDimTableCacheService;
import com.jalnovia.biframe.dimtable.service.IDimTableInnerService;
import com.jalnovia.biframe.dimtable.service.IDimTableService;
import com.jalnovia.biframe.dimtable.service.impl.CacheRefreshTask;
import com.jalnovia.biframe.dimtable.util.DimTableConstants;
import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.utils.database.spring.BaseJdbcDaoSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Code-to-name translation, lists and trees, definition admin and cache refresh through the
 * dimTable_service and dimTable_cacheService beans, on dimension tables in the application's JNDI
 * data source jdbc/dimdata. Each call runs in the web application's class loader, as the
 * application's own threads do, for its JNDI names are bound to that loader.
 */
public class DimTableJobsTest {

	/**
	 * The same "dimTable_service" bean as inner, seen through its public interface.
	 */
	private static IDimTableService service;
	private static IDimTableInnerService inner;
	/**
	 * The application database, holding DIMTABLE_DEFINE, DIMTABLE_JNDI and SYS_RESOURCE_TYPE.
	 */
	private static JdbcTemplate db;
	/**
	 * Reaches the dimension tables themselves through the jdbc/dimdata data source.
	 */
	private static JdbcTemplate dim;
	/**
	 * The servlet context's loader, taken once in setup and installed around each test.
	 */
	private static ClassLoader appLoader;
	/**
	 * Per instance, because enterApp saves the runner's loader here for leaveApp to put back.
	 */
	private ClassLoader testLoader;

	@BeforeClass
	public static void createDimensions() throws Exception {
		service = TestApp.bean("dimTable_service");
		inner = TestApp.bean("dimTable_service");
		db = TestApp.db();
		// The application's loader comes from the servlet context held by the ContextManager.
		appLoader = new ContextManager().getServletContextEvent().getServletContext().getClassLoader();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// The loader is swapped only for the JNDI lookup, and the next lines put the runner's
		// loader back for the rest of setup.
		Thread.currentThread().setContextClassLoader(appLoader);
		dim = new JdbcTemplate(new BaseJdbcDaoSupport().getDataSourceFromJndi("jdbc/dimdata"));
		Thread.currentThread().setContextClassLoader(old);
		dim.execute("create table DT8_AREA (AREA_ID NUMBER(6), AREA_NAME VARCHAR2(64), PARENT_ID NUMBER(6))");
		// This gives a two-level tree: roots 1 and 2, with 11 and 12 under 1. The list and tree
		// tests rely on this shape.
		dim.execute("insert into DT8_AREA values (1, 'North', null), (11, 'North-1', 1), (12, 'North-2', 1), (2, 'South', null)");
		dim.execute("create table DT8_CITY (CITY_ID VARCHAR2(8), CITY_NAME VARCHAR2(64))");
		dim.execute("insert into DT8_CITY values ('A0', 'Xian'), ('B0', 'Tongchuan'), ('D0', 'Xianyang')");
		dim.execute("create table DT8_DEPT (DEPT_ID NUMBER(6), DEPT_NAME VARCHAR2(64))");
		dim.execute("insert into DT8_DEPT values (21, 'Tongchuan company'), (22, 'Tongchuan area'), (23, 'Tongchuan branch'), (30, 'Xian office')");
		db.update("insert into DIMTABLE_JNDI (JNDI_ID, JNDI_NAME) values ('JNDI8', 'jdbc/dimdata')");
		// JNDI_ID is fixed to JNDI8, so each update call passes the ten remaining columns in the
		// order listed.
		String define = "insert into DIMTABLE_DEFINE (DIM_ID, JNDI_ID, DIM_TABLENAME, DIM_CODE_COL, DIM_CODE_COL_TYPE, DIM_VALUE_COL,"
				+ " DIM_PCODE_COL, IN_CACHE, ROLE_TYPE, ROLE_RESOURCE_TYPE, DB_TYPE) values (?, 'JNDI8', ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// DT8_AREA has a numeric code (no code type) and a parent column, is not cached (IN_CACHE
		// 0) and has no role settings.
		db.update(define, "DT8_AREA", "DT8_AREA", "AREA_ID", null, "AREA_NAME", "PARENT_ID", 0, null, null, null);
		// DT8_CITY has a char code and is cached (IN_CACHE 1). It carries the role settings the
		// privilege-filter test expects.
		db.update(define, "DT8_CITY", "DT8_CITY", "CITY_ID", "char", "CITY_NAME", null, 1, "0", "5", "DBTYPE_APP");
		// DT8_DEPT is not cached and has its own role settings, which USER3's department filter
		// uses.
		db.update(define, "DT8_DEPT", "DT8_DEPT", "DEPT_ID", null, "DEPT_NAME", null, 0, "1", "2", null);
		// Reloading must follow the inserts, or the service does not know the three definitions.
		assertTrue(inner.refreshSettingCache());
	}

	@AfterClass
	public static void dropDimensions() throws Exception {
		// The definitions are deleted and the settings cache reloaded before the tables are
		// dropped, so the service no longer points at them.
		db.update("delete from DIMTABLE_DEFINE where DIM_ID like 'DT8%'");
		db.update("delete from DIMTABLE_JNDI where JNDI_ID like 'JNDI8%'");
		inner.refreshSettingCache();
		dim.execute("drop table DT8_AREA");
		dim.execute("drop table DT8_CITY");
		dim.execute("drop table DT8_DEPT");
	}

	@Before
	public void enterApp() {
		// Saved per test, so leaveApp restores exactly the loader that the runner used.
		testLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(appLoader);
	}

	@After
	public void leaveApp() {
		Thread.currentThread().setContextClassLoader(testLoader);
	}

	/** A context built by the caller: numeric codes (no code type), unresolved codes kept as they are. */
	private static DsContext area() {
		return new DsContext("DT8_AREA", "AREA_ID", "AREA_NAME", null, null, "jdbc/dimdata", null, null, null, null, null, "$id");
	}

	/**
	 * Renders each bean as value=label through its properties, so any type with these two
	 * properties fits. Two beans give, for example, "[1=North, 2=South]".
	 */
	private static String beans(List<?> beans) {
		List<String> pairs = new ArrayList<String>();
		for (Object bean : beans) {
			BeanWrapperImpl pair = new BeanWrapperImpl(bean);
			pairs.add(pair.getPropertyValue("value") + "=" + pair.getPropertyValue("label"));
		}
		return pairs.toString();
	}

	private static Map<String, Object> row(String city, Object area) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("city", city);
		// A null area leaves the key out altogether, so the row has no area column rather than a
		// null one.
		if (area != null) {
			row.put("area", area);
		}
		return row;
	}

	@Test
	public void parseNameGivesTheNameOrTheDefault() throws Exception {
		assertEquals("Xian", service.parseName("A0", "-", "DT8_CITY"));
		// A code the table lacks gives the default, here "-".
		assertEquals("-", service.parseName("ZZ", "-", "DT8_CITY"));
		assertEquals("North-1", service.parseName("11", "-", "DT8_AREA"));
		assertEquals("-", service.parseName("99", "-", "DT8_AREA"));
		// A non-numeric code on the numeric dimension also gives the default rather than an error.
		assertEquals("-", service.parseName("abc", "-", "DT8_AREA"));
		// The caller-built context answers just as a defined dimension does.
		assertEquals("South", service.parseName("2", "-", area()));
		// An unknown dimId has no context, and parseName then throws a RuntimeException.
		assertNull(service.getDsContextById("NO_SUCH_DIM"));
		try {
			service.parseName("A0", "-", "NO_SUCH_DIM");
			fail("an unknown dimId has no table to read");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void parseNamesFillsNamesIntoRows() throws Exception {
		List rows = new ArrayList();
		// There are four rows: a full one, one without an area, one with a root area, and one
		// whose area 99 is in no table.
		rows.add(row("A0", 11));
		rows.add(row("B0", null));
		rows.add(row("D0", 2));
		rows.add(row("A0", 99));
		Map<String, DsContext> columns = new HashMap<String, DsContext>();
		columns.put("city", service.getDsContextById("DT8_CITY"));
		columns.put("area", area());
		// Names replace the codes in the row maps themselves.
		service.parseNames(rows, columns);
		// Traced by row: A0/11 become Xian/North-1; B0 has no area, so it reads null; D0/2 become
		// Xianyang/South; 99 stays 99, because the area context keeps unresolved codes.
		assertEquals("[Xian, North-1, Tongchuan, null, Xianyang, South, Xian, 99]", names(rows));
		// The replaced code survives under "ExtHiddenIds", keyed by the column name.
		assertEquals(11, ((Map) ((Map) rows.get(0)).get("ExtHiddenIds")).get("area"));
	}

	@SuppressWarnings("rawtypes")
	private static String names(List rows) {
		List<Object> names = new ArrayList<Object>();
		for (Object row : rows) {
			names.add(((Map) row).get("city"));
			names.add(((Map) row).get("area"));
		}
		return names.toString();
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void cacheAnswersUntilRefreshedAndNoCacheReadsTheTable() throws Exception {
		assertEquals("Tongchuan", service.parseName("B0", "-", "DT8_CITY"));
		// After a lookup, the cached dimension's definition row has a refresh time.
		assertNotNull(db.queryForObject("select CACHE_REFRESH_TIME from DIMTABLE_DEFINE where DIM_ID = 'DT8_CITY'", String.class));
		// Changes the name behind the cache, so the next lookups show whether they read the cache
		// or the table.
		dim.update("update DT8_CITY set CITY_NAME = 'Tongchuan City' where CITY_ID = 'B0'");
		List rows = new ArrayList();
		rows.add(row("B0", null));
		Map<String, DsContext> columns = new HashMap<String, DsContext>();
		columns.put("city", service.getDsContextById("DT8_CITY"));
		try {
			// Both single and row lookups still give the cached name.
			assertEquals("Tongchuan", service.parseName("B0", "-", "DT8_CITY"));
			service.parseNames(rows, columns);
			assertEquals("Tongchuan", ((Map) rows.get(0)).get("city"));
			// With the static NOCACHE switch on, lookups read the table, so the new name appears
			// and unknown codes still give the default.
			DimTableConstants.NOCACHE = true;
			assertEquals("Tongchuan City", service.parseName("B0", "-", "DT8_CITY"));
			assertEquals("-", service.parseName("ZZ", "-", "DT8_CITY"));
			// The row is rebuilt because the previous parseNames call replaced its code with a
			// name.
			rows.set(0, row("B0", null));
			service.parseNames(rows, columns);
			assertEquals("Tongchuan City", ((Map) rows.get(0)).get("city"));
			DimTableConstants.NOCACHE = false;
			// Once the switch is off, the cache gives the new name again only after
			// refreshDataCache.
			inner.refreshDataCache();
			assertEquals("Tongchuan City", service.parseName("B0", "-", "DT8_CITY"));
		} finally {
			// Restores the flag, the row and the cache, so later tests such as
			// aFailedRefreshKeepsTheCachedRows see "Tongchuan".
			DimTableConstants.NOCACHE = false;
			dim.update("update DT8_CITY set CITY_NAME = 'Tongchuan' where CITY_ID = 'B0'");
			inner.refreshDataCache();
		}
	}

	@Test
	public void listsTreesAndAllDataWithThePrivilegeFilter() throws Exception {
		// With "1" as the third argument, the list holds only the rows under area 1.
		assertEquals("[11=North-1, 12=North-2]", beans(service.getLabelValueBeans("DT8_AREA", null, "1", null)));
		// The condition "AREA_ID > 11" narrows those children to 12.
		assertEquals("[12=North-2]", beans(service.getLabelValueBeans("DT8_AREA", "AREA_ID > 11", "1", null)));
		// An argument starting with "order by" sets the order, here giving 12 before 11.
		assertEquals("[12=North-2, 11=North-1]", beans(service.getLabelValueBeans("DT8_AREA", "order by AREA_ID desc", "1", null)));
		// An empty condition and a null third argument give the roots 1 and 2.
		assertEquals("[1=North, 2=South]", beans(service.getLabelValueBeans("DT8_AREA", "", null, null)));
		// The tree call returns whole rows as column maps rather than label/value beans.
		assertEquals("[{AREA_ID=11, AREA_NAME=North-1, PARENT_ID=1}, {AREA_ID=12, AREA_NAME=North-2, PARENT_ID=1}]",
				service.getDimList4Tree("DT8_AREA", "1", null).toString());

		// DT8_CITY: business rights (dm-city ids of WebOS); DT8_DEPT: department rights (getRight)
		assertEquals("[]", beans(service.getLabelValueBeans("DT8_CITY", null, null, null)));
		// USER1's rights leave out A0. The last flag gives the same list whether it is false or
		// true.
		assertEquals("[B0=Tongchuan, D0=Xianyang]", beans(service.getLabelValueBeans("DT8_CITY", null, null, null, "USER1", null, false)));
		assertEquals("[B0=Tongchuan, D0=Xianyang]", beans(service.getLabelValueBeans("DT8_CITY", null, null, null, "USER1", null, true)));
		// The extra "D0_1" argument narrows USER1's rows to D0.
		assertEquals("[{CITY_ID=D0, CITY_NAME=Xianyang}]", service.getAllDimData("DT8_CITY", null, null, "USER1", "D0_1", "CITY_ID", false).toString());
		// USER3 gets departments 22 and 23 through its department rights.
		assertEquals("[{DEPT_ID=22, DEPT_NAME=Tongchuan area}, {DEPT_ID=23, DEPT_NAME=Tongchuan branch}]",
				service.getAllDimData("DT8_DEPT", null, null, "USER3", null, "DEPT_ID", false).toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void definitionAdmin() throws Exception {
		// At least three, because other definitions may exist besides the DT8 ones.
		assertTrue(inner.findDefineAll().size() >= 3);
		assertEquals(3, inner.findDefineByDimTableName("DT8_").size());
		// Page 1 with size 2: the total counts all three matches as a Long, and the first row is
		// DT8_DEPT.
		Map<String, Object> page = inner.findDefineByDimTableName("DT8_", 1, 2);
		assertEquals(3L, page.get("total"));
		assertEquals("DT8_DEPT", ((DimTableDefine) ((List<?>) page.get("result")).get(0)).getDimId());

		// A definition goes through save, find, update, find and delete, ending with no row left.
		DimTableDefine define = new DimTableDefine("DT8_NEW", "JNDI8");
		define.setDimTablename("DT8_AREA");
		inner.saveDimTableDefine(define);
		define = inner.findDefineById("DT8_NEW");
		define.setDimComment("areas");
		inner.updateDimTableDefine(define);
		assertEquals("areas", inner.findDefineById("DT8_NEW").getDimComment());
		inner.deleteDimTableDefineById("DT8_NEW");
		assertNull(inner.findDefineById("DT8_NEW"));

		// JNDI8B matches the teardown's "JNDI8%" pattern, so it is removed with JNDI8.
		inner.saveDimTableJndi(new DimTableJndi("JNDI8B", "jdbc/other", "GBK", null, null));
		assertTrue(db.queryForObject("select count(*) from DIMTABLE_JNDI where JNDI_ID like 'JNDI8%'", Integer.class) == 2);
		// findJndiAll returns every row of DIMTABLE_JNDI.
		assertEquals(db.queryForObject("select count(*) from DIMTABLE_JNDI", Integer.class).intValue(), inner.findJndiAll().size());

		// Adds two resource types under role type 8 and one under role type 9.
		db.update("insert into SYS_RESOURCE_TYPE values (8, 801, 'Area rights'), (8, 802, 'City rights'), (9, 901, 'Menu rights')");
		try {
			// The privilege resource-type cache is loaded at start, so it is reloaded here before
			// the lists can show the new rows.
			new ContextManager().getCacheService("privlege-sys-resources-type-cache").refreshAll();
			assertTrue(beans(inner.getRoleTypeList()).contains("8=8, 9=9"));
			String resources = beans(inner.getResourceList(8));
			// "[801=Area rights, 802=City rights]" is 1 + 15 + 2 + 15 + 1 = 34 characters, so the
			// length check rules out any third entry.
			assertTrue(resources, resources.length() == 34 && resources.contains("801=Area rights") && resources.contains("802=City rights"));
		} finally {
			// Removes the rows and reloads the cache again, so other tests do not see role types 8
			// and 9.
			db.update("delete from SYS_RESOURCE_TYPE where ROLETYPE in (8, 9)");
			new ContextManager().getCacheService("privlege-sys-resources-type-cache").refreshAll();
		}
	}

	@Test
	public void refreshesPickUpChangedRowsAndTheTimerRunsThem() throws Exception {
		// A second dimension over DT8_AREA is inserted after the settings cache was loaded, and it
		// is cached.
		db.update("insert into DIMTABLE_DEFINE (DIM_ID, JNDI_ID, DIM_TABLENAME, DIM_CODE_COL, DIM_VALUE_COL, IN_CACHE) values ('DT8_AREA2', 'JNDI8', 'DT8_AREA', 'AREA_ID', 'AREA_NAME', 1)");
		try {
			// It stays unknown until refreshSettingCache runs.
			assertNull(service.getDsContextById("DT8_AREA2"));
			assertTrue(inner.refreshSettingCache());
			assertEquals("North-2", service.parseName("12", "-", "DT8_AREA2"));

			dim.update("update DT8_AREA set AREA_NAME = 'North two' where AREA_ID = 12");
			// Cached, so the renamed row shows up only after refreshDataCache.
			assertEquals("North-2", service.parseName("12", "-", "DT8_AREA2"));
			inner.refreshDataCache();
			assertEquals("North two", service.parseName("12", "-", "DT8_AREA2"));

			// Changes both the definition and the data, then runs the refresh task once by hand.
			db.update("update DIMTABLE_DEFINE set DIM_WHERE = 'PARENT_ID is null' where DIM_ID = 'DT8_AREA2'");
			dim.update("update DT8_AREA set AREA_NAME = 'North 2' where AREA_ID = 12");
			CacheRefreshTask task = new CacheRefreshTask();
			task.setCacheService((IDimTableCacheService) TestApp.bean("dimTable_cacheService"));
			task.run();
			// One task run picks up both the new name and the new DIM_WHERE.
			assertEquals("North 2", service.parseName("12", "-", "DT8_AREA2"));
			assertEquals("PARENT_ID is null", service.getDsContextById("DT8_AREA2").getWhere());
		} finally {
			// Cleanup reloads settings and data so that DT8_AREA2 disappears and 12 reads North-2
			// again.
			db.update("delete from DIMTABLE_DEFINE where DIM_ID = 'DT8_AREA2'");
			dim.update("update DT8_AREA set AREA_NAME = 'North-2' where AREA_ID = 12");
			inner.refreshSettingCache();
			inner.refreshDataCache();
		}
		boolean scheduled = false;
		// Passes when any live thread is named dimTableCacheRefresh.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			scheduled |= "dimTableCacheRefresh".equals(thread.getName());
		}
		assertTrue("the application schedules the cache refresh at start", scheduled);
	}

	@Test
	public void aCodeMissingFromTheFirstDataSourceIsLookedUpInTheNext() throws Exception {
		JdbcDataSource second = new JdbcDataSource();
		// A second in-memory H2 database in Oracle mode. DB_CLOSE_DELAY=-1 keeps it alive between
		// connections.
		second.setURL("jdbc:h2:mem:dimdata8b;MODE=Oracle;DB_CLOSE_DELAY=-1");
		second.setUser("sa");
		JdbcTemplate west = new JdbcTemplate(second);
		west.execute("create table DT8_AREA (AREA_ID NUMBER(6), AREA_NAME VARCHAR2(64), PARENT_ID NUMBER(6))");
		west.execute("insert into DT8_AREA values (3, 'West', null)");
		// Bound under a plain name, which is how the context below refers to it.
		new InitialContext().bind("dimdata8b", second);
		try {
			// Two JNDI names separated by ";": code 1 is found in the first source, and code 3
			// exists only in the second.
			DsContext both = new DsContext("DT8_AREA", "AREA_ID", "AREA_NAME", null, null, "jdbc/dimdata;dimdata8b", null, null, null,
					null, null, null);
			assertEquals("North", service.parseName("1", "-", both));
			assertEquals("West", service.parseName("3", "-", both));
		} finally {
			// Unbinds and drops, so no other test sees the second source.
			new InitialContext().unbind("dimdata8b");
			west.execute("drop table DT8_AREA");
		}
	}

	@Test
	public void aFailedRefreshKeepsTheCachedRows() throws Exception {
		assertEquals("Tongchuan", service.parseName("B0", "-", "DT8_CITY"));
		// Renaming the table makes the next data refresh fail for DT8_CITY.
		dim.execute("alter table DT8_CITY rename to DT8_CITY_OFF");
		try {
			inner.refreshDataCache();
			// The failed refresh leaves the previously cached name in place.
			assertEquals("Tongchuan", service.parseName("B0", "-", "DT8_CITY"));
		} finally {
			dim.execute("alter table DT8_CITY_OFF rename to DT8_CITY");
			inner.refreshDataCache();
		}
	}

	@Test
	public void aCacheKeyOfAJndiWithNoCachedRowsGivesNull() throws Exception {
		// Cache keys are the JNDI name, "***" and the lower-case table name; a JNDI with no cached
		// rows gives null.
		assertNull(new ContextManager().getCacheService("dimTable-cache").getObjectByKey("jdbc/none***dt8_city"));
	}

	@Test
	public void aFailedColumnTypeQueryReleasesItsConnection() throws Exception {
		// This definition names a value column that DT8_CITY lacks, so reading its column types
		// fails.
		db.update("insert into DIMTABLE_DEFINE (DIM_ID, JNDI_ID, DIM_TABLENAME, DIM_CODE_COL, DIM_VALUE_COL, IN_CACHE) values ('DT8_BAD', 'JNDI8', 'DT8_CITY', 'CITY_ID', 'NO_SUCH_COL', 0)");
		String sessions = "select count(*) from INFORMATION_SCHEMA.SESSIONS";
		// Counts open H2 sessions before the failing call.
		int open = dim.queryForObject(sessions, Integer.class);
		try {
			((DimTableDaoImpl) TestApp.bean("dimTableDao")).getColumnTypeWithLength("DT8_BAD");
			fail("the value column is not in the table");
		} catch (Exception expected) {
		} finally {
			db.update("delete from DIMTABLE_DEFINE where DIM_ID = 'DT8_BAD'");
		}
		// The same count afterwards shows the failed query closed its connection.
		assertEquals(open, dim.queryForObject(sessions, Integer.class).intValue());
	}
}
