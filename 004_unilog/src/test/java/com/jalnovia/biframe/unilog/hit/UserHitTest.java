/*
 * Checks the hit-rate side end to end. It covers URI rule administration, the hit rows written
 * when a logged-in user requests a page matching a rule, and the count rebuild run by
 * UserHitServlet's timer. It also covers the summary, detail, top, rank and recommendation
 * reports. fixture inserts users, a group, a company, a city, two menu items, a resource type and
 * a two-level role classify once, and registers the menu rule. deleteHits clears hit, count and
 * reference rows after each test, and cleanup removes the rule and the fixture rows at the end.
 */
package com.jalnovia.biframe.unilog.hit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.exception.ValidateException;
import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.unilog.hit.constants.HitLogVO;
import com.jalnovia.biframe.unilog.hit.service.IHitrateLogQueryService;
import com.jalnovia.biframe.unilog.hit.service.ISystemFunctionURIService;
import com.jalnovia.biframe.unilog.model.SystemFunctionUri;
import com.jalnovia.biframe.utils.date.DateUtil;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * URI rules, hits recorded by UserHitrateFilter for logged-in users of the WebOS stand-in (USER1 in
 * role classify HIT_C2 under HIT_C1, USER3 in no role, ADMIN), the user_hit_count timer and the hit reports.
 */
public class UserHitTest {

	/**
	 * Today's date in the yyyy-MM-dd form the report filters take.
	 */
	private static final String TODAY = DateUtil.getFormatCurrentTime("yyyy-MM-dd");

	private static JdbcTemplate db;

	private static ISystemFunctionURIService rules;

	private static IHitrateLogQueryService reports;

	private static SystemFunctionUri menuRule;

	@BeforeClass
	public static void fixture() throws Exception {
		db = TestApp.db();
		rules = TestApp.bean("logService_systemFunctionUriService");
		reports = TestApp.bean("hitrateLogQueryService");
		// USER1 is in department 9022 and city HITD; USER3 is in 9023 and HITA. Only 9022 and HITD
		// get company and city rows, which the per-department and per-city reports rely on.
		db.update("insert into USER_USER (USERID, USERNAME, DEPARTMENTID, CITYID) values ('USER1', 'u1', 9022, 'HITD')");
		db.update("insert into USER_USER (USERID, USERNAME, DEPARTMENTID, CITYID) values ('USER3', 'u3', 9023, 'HITA')");
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values ('USER1', 'HITG')");
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values ('USER3', 'HITG')");
		db.update("insert into USER_COMPANY (DEPTID, TITLE) values (9022, 'dept22')");
		db.update("insert into USER_CITY (CITY_ID, CITY_NAME) values ('HITD', 'city D')");
		// Menus 312 and 313 belong to application KHFX with resource type 50, the type every
		// report query filters on.
		db.update("insert into SYS_MENU_ITEM (MENUITEMID, MENUITEMTITLE, URL, APPLICATION_ID, RESOURCE_TYPE) values (312, '大厦', './dasha.html', 'KHFX', 50)");
		db.update("insert into SYS_MENU_ITEM (MENUITEMID, MENUITEMTITLE, URL, APPLICATION_ID, RESOURCE_TYPE) values (313, '商铺', './shangpu.html', 'KHFX', 50)");
		db.update("insert into SYS_RESOURCE_TYPE (ROLETYPE, RESOURCETYPE, RESOURCETYPE_NAME) values (1, 50, '菜单')");
		db.update("insert into USER_ROLE_CLASSIFY (CLASSIFY_ID, PARENT_ID, CLASSIFY_NAME) values ('HIT_C1', '-1', 'c1')");
		// HIT_C2 sits under HIT_C1, and USER1 reaches HIT_C2 through role HIT_R1.
		db.update("insert into USER_ROLE_CLASSIFY (CLASSIFY_ID, PARENT_ID, CLASSIFY_NAME) values ('HIT_C2', 'HIT_C1', 'c2')");
		db.update("insert into USER_ROLE (ROLE_ID, CLASSIFY_ID) values ('HIT_R1', 'HIT_C2')");
		db.update("insert into USER_ROLE_MAP (USERID, ROLE_ID) values ('USER1', 'HIT_R1')");
		// Refreshes the cached resource types so type 50 resolves to its name.
		new ContextManager().getCacheService("privlege-sys-resources-type-cache").refreshAll();
		// The rule matches /loginFailed.html with view=menu, taking the resource id from the menu
		// parameter and the path from the path parameter.
		menuRule = rule("menu page", "/loginFailed.html", "view=menu");
		menuRule.setResourceIdParamName("menu");
		menuRule.setResourcePathParamName("path");
		rules.add(menuRule);
	}

	@After
	public void deleteHits() {
		db.update("delete from USER_HITRATE_LOG where USERID in ('USER1', 'USER3', 'ADMIN')");
		db.update("delete from USER_HITERATE_ROLECLASSIFY_LOG where USERID in ('USER1', 'USER3', 'ADMIN')");
		// Also clears the rebuilt counts for both menus, so the timer test starts with no rows.
		db.update("delete from USER_HIT_COUNT where UNIQUEID in ('312', '313')");
		db.update("delete from LOG_REF_USER where GROUP_ID = 'HITG'");
		db.update("delete from LOG_REF_RESOURCE where GROUP_ID = 'HITG'");
	}

	@AfterClass
	public static void cleanup() throws Exception {
		rules.delete(menuRule);
		db.update("delete from USER_USER where USERID in ('USER1', 'USER3')");
		db.update("delete from USER_GROUP_MAP where GROUP_ID = 'HITG'");
		db.update("delete from USER_COMPANY where DEPTID = 9022");
		db.update("delete from USER_CITY where CITY_ID = 'HITD'");
		db.update("delete from SYS_MENU_ITEM where MENUITEMID in (312, 313)");
		db.update("delete from SYS_RESOURCE_TYPE where ROLETYPE = 1 and RESOURCETYPE = 50");
		db.update("delete from USER_ROLE_CLASSIFY where CLASSIFY_ID in ('HIT_C1', 'HIT_C2')");
		db.update("delete from USER_ROLE where ROLE_ID = 'HIT_R1'");
		db.update("delete from USER_ROLE_MAP where ROLE_ID = 'HIT_R1'");
		new ContextManager().getCacheService("privlege-sys-resources-type-cache").refreshAll();
	}

	/**
	 * Every rule made here uses role type 1 and resource type 50, with a generated id.
	 */
	private static SystemFunctionUri rule(String name, String uri, String param) {
		SystemFunctionUri rule = new SystemFunctionUri();
		rule.setIdAutoGenerate(true);
		rule.setFunctionName(name);
		rule.setUri(uri);
		rule.setParam(param);
		rule.setRoleType(1);
		rule.setResourceType(50);
		return rule;
	}

	/** A request of the user for menu 313 or 312 under the menu rule; the page must be served. */
	private static void open(String cookie, int menu) throws Exception {
		// The path parameter, 1231- plus the menu, becomes the hit's path id.
		String[] res = TestApp.http("/loginFailed.html?view=menu&menu=" + menu + "&path=1231-" + menu, null, null, cookie);
		assertEquals("200", res[0]);
	}

	/**
	 * Operator type and id choose whose hits are reported; resource type 50 and application KHFX
	 * are fixed.
	 */
	private static HitLogVO query(String operatorType, String operatorId, String begin, String end) {
		HitLogVO vo = new HitLogVO();
		vo.setQueryOperatorType(operatorType);
		vo.setQueryOperatorId(operatorId);
		vo.setQueryResType(50);
		vo.setQueryMenuApplicationId("KHFX");
		vo.setQueryBeginDate(begin);
		vo.setQueryEndDate(end);
		return vo;
	}

	@Test
	public void ruleAdminKeepsOneRuleForEachUriAndParameters() throws Exception {
		SystemFunctionUri rule = rule("report", "/report.do", "a=1");
		rules.add(rule);
		assertEquals("/report.do", rules.getSysFunctionURIById(rule.getId()).getUri());
		try {
			// A second rule with the same URI and parameters is refused with the localized
			// message.
			rules.add(rule("report again", "/report.do", "a=1"));
			fail("a second rule with the same uri and parameters was added");
		} catch (ValidateException e) {
			assertEquals(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfus.m6"), e.getMessage());
		}
		rule.setFunctionName("report renamed");
		rules.update(rule);
		SystemFunctionUri probe = new SystemFunctionUri();
		// "report.do" without its slash still finds "/report.do", so the URI filter matches on
		// part of the value.
		probe.setUri("report.do");
		Map page = rules.getPagedUriList(probe, 0, 10);
		assertEquals(1L, page.get("total"));
		SystemFunctionUri listed = ((List<SystemFunctionUri>) page.get("result")).get(0);
		assertEquals("report renamed", listed.getFunctionName());
		// The resource type name is looked up through the cache refreshed in fixture.
		assertEquals("菜单", listed.getResourceTypeName());
		probe = new SystemFunctionUri();
		probe.setFunctionName("report renamed");
		assertEquals(1, rules.getUrisBy(probe).size());
		rules.delete(rule);
		assertNull(rules.getSysFunctionURIById(rule.getId()));
	}

	@Test
	public void hitsOfLoggedInUserUnderARuleAreRecorded() throws Exception {
		open(TestApp.loginFrom4A("USER1"), 312);
		// queryForMap requires exactly one hit row, so one request writes one hit.
		Map<String, Object> hit = db.queryForMap("select * from USER_HITRATE_LOG where USERID = 'USER1'");
		assertEquals("312", hit.get("UNIQUEID"));
		assertEquals("大厦", hit.get("RESOURCENAME"));
		// The path ids 1231-312 are stored as their titles.
		assertEquals("客户分析-大厦", hit.get("RESOURCEPATH"));
		assertEquals("1231-312", hit.get("RESOURCEPATHID"));
		assertEquals("127.0.0.1", hit.get("CLIENTADDRESS"));
		// The hit is logged under USER1's classify HIT_C2 and also under its parent HIT_C1.
		assertEquals("HIT_C1,HIT_C2", db.queryForObject("select listagg(ROLE_CLASSIFY_ID, ',') within group (order by ROLE_CLASSIFY_ID) "
				+ "from USER_HITERATE_ROLECLASSIFY_LOG where USERID = 'USER1' and APPLICATION_ID = 'KHFX'", String.class));
		// an administrator's hit counts in every role classify
		open(TestApp.loginFrom4A("ADMIN"), 313);
		// ADMIN has no role here, yet it gets one classify row for each row of USER_ROLE_CLASSIFY.
		assertEquals(db.queryForObject("select count(*) from USER_ROLE_CLASSIFY", Integer.class),
				db.queryForObject("select count(*) from USER_HITERATE_ROLECLASSIFY_LOG where USERID = 'ADMIN'", Integer.class));
	}

	@Test
	public void requestsUnderNoRuleAreServedAndNotCounted() throws Exception {
		String cookie = TestApp.loginFrom4A("USER1");
		// view=other does not match the rule's parameter, and the web service URL is under no
		// rule, so both are served without a hit.
		assertEquals("200", TestApp.http("/loginFailed.html?view=other&menu=312", null, null, cookie)[0]);
		assertEquals("200", TestApp.http("/services/WSLogService?wsdl", null, null, cookie)[0]);
		assertEquals(0, db.queryForObject("select count(*) from USER_HITRATE_LOG where USERID = 'USER1'", Integer.class).intValue());
	}

	@Test
	public void timerRebuildsHitCounts() throws Exception {
		open(TestApp.loginFrom4A("USER1"), 312);
		open(TestApp.loginFrom4A("USER3"), 312);
		// USER3 hits 312 twice and USER1 once, giving 3 hits by 2 users.
		open(TestApp.loginFrom4A("USER3"), 312);
		// restart the servlet as the container does: its timer runs the count at once
		Servlet servlet = ((ServletContextHandler) ((ContextHandler.Context) new ContextManager().getServletContextEvent()
				.getServletContext()).getContextHandler()).getServletHandler().getServlet("UserHitServlet").getServletInstance();
		// destroy then init on the live instance restarts it the way the container would.
		servlet.destroy();
		servlet.init(servlet.getServletConfig());
		// Polls every 100 ms, at most 50 times (about 5 seconds), until the timer has written the
		// count row.
		for (int i = 0; i < 50 && db.queryForList("select * from USER_HIT_COUNT where UNIQUEID = '312'").isEmpty(); i++) {
			Thread.sleep(100);
		}
		// COUNT holds the 3 hits and COUNT_NUM the 2 distinct users.
		assertEquals("3/2", db.queryForObject("select COUNT || '/' || COUNT_NUM from USER_HIT_COUNT where UNIQUEID = '312'", String.class));
	}

	@Test
	public void reportsSummariseTheHits() throws Exception {
		String u1 = TestApp.loginFrom4A("USER1");
		String u3 = TestApp.loginFrom4A("USER3");
		open(u1, 312);
		open(u1, 312);
		open(u3, 312);
		// Four hits in all: USER1 on 312 twice, and USER3 once on 312 and once on 313.
		open(u3, 313);

		// per resource, per user of a group, per user and client of a department, per user of a city
		List<HitLogVO> rows = (List<HitLogVO>) reports.getPageHitQuerySumList(query("1", "-1", TODAY, TODAY), "2", 0, 10).get("result");
		assertEquals("312 大厦 菜单 3", rows.get(0).getResourceId() + " " + rows.get(0).getResourceName() + " "
				+ rows.get(0).getResourceTypeName() + " " + rows.get(0).getHitCount());
		Map page = reports.getPageHitQuerySumList(query("2", "HITG", TODAY, TODAY), "1", 1, 2);
		// With 3 rows and a page size of 2, the second page (index 1) holds only the last row.
		assertEquals(3, page.get("total"));
		assertEquals(1, ((List) page.get("result")).size());
		// Department 9022 has only USER1, whose 2 hits on 312 came from the loopback address.
		rows = (List<HitLogVO>) reports.getPageHitQuerySumList(query("4", "9022", TODAY, TODAY), "3", 0, 10).get("result");
		assertEquals("USER1 u1 312 127.0.0.1 2", rows.get(0).getUserId() + " " + rows.get(0).getUserName() + " "
				+ rows.get(0).getResourceId() + " " + rows.get(0).getClientIP() + " " + rows.get(0).getHitCount());
		// Only USER1 is in city HITD, so one row comes back.
		assertEquals(1, ((List) reports.getPageHitQuerySumList(query("5", "HITD", TODAY, TODAY), "1", 0, 10).get("result")).size());

		// the hits of one resource, the raw log and the top resources
		HitLogVO detail = query("1", "-1", TODAY, TODAY);
		detail.setResourceType(50);
		detail.setResourceId("312");
		page = reports.getPageHitQueryDetailList(detail, 1, 2);
		// 312 has 3 hits; the second page of size 2 holds the third, which is USER1's.
		assertEquals(3, page.get("total"));
		HitLogVO first = ((List<HitLogVO>) page.get("result")).get(0);
		assertEquals("USER1 dept22 大厦", first.getUserId() + " " + first.getDepartmentName() + " " + first.getResourceName());
		page = reports.getPagedHitLogList(query("2", "HITG", TODAY, TODAY), 1, 3);
		// All 4 hits belong to group HITG; the second page of size 3 starts with a 312 hit
		// carrying its title path.
		assertEquals(4, page.get("total"));
		assertEquals("客户分析-大厦", ((List<HitLogVO>) page.get("result")).get(0).getResourcePath());
		HitLogVO top = query("1", "-1", TODAY, TODAY);
		top.setTopNum(2);
		rows = (List<HitLogVO>) reports.getPagedHitLogTop(top, 0, 10).get("result");
		// 312 is the top resource, with 3 hits by 2 users.
		assertEquals("312 3 2", rows.get(0).getResourceId() + " " + rows.get(0).getHitCount() + " " + rows.get(0).getUserCount());

		// role classifies, second pages: USER1's two hits count in HIT_C2 and its parent HIT_C1
		HitLogVO classify = query("6", "HIT_C1,HIT_C2,", TODAY, TODAY);
		page = reports.getPageHitQuerySumList(classify, "2", 1, 1);
		assertEquals(2, page.get("total"));
		first = ((List<HitLogVO>) page.get("result")).get(0);
		// Only USER1 is classified, so HIT_C2 shows its 2 hits on 312 by 1 user.
		assertEquals("HIT_C2 c2 312 2 1", first.getRoleClassifyId() + " " + first.getRoleClassifyName() + " "
				+ first.getResourceId() + " " + first.getHitCount() + " " + first.getUserCount());
		classify.setRoleClassifyId("HIT_C2");
		classify.setResourceId("312");
		classify.setResourceName("大厦");
		classify.setResourceType(50);
		page = reports.getPageHitQueryDetailList(classify, 1, 1);
		// The classify detail lists USER1's 2 hits on 312, one per page.
		assertEquals(2, page.get("total"));
		first = ((List<HitLogVO>) page.get("result")).get(0);
		assertEquals("USER1 u1 dept22", first.getUserId() + " " + first.getUserName() + " " + first.getDepartmentName());

		// rank and recommendations: USER3, of USER1's group, also opened 313
		boolean ranked = false;
		for (Map m : (List<Map>) reports.getFuncHitrateRank(100)) {
			// Other rows may also be ranked, so the loop only looks for 312 with 3 hits.
			ranked |= "312".equals(m.get("menuItemId")) && Integer.valueOf(3).equals(m.get("number"));
		}
		assertTrue(ranked);
		// Live recommendations for USER1 from 312 over today: 312 with 3 visits first, then 313
		// with 1.
		List<Map> live = reports.getRelatedRecommendByResourceIdAndUserId(5, "USER1", 50, "312", TODAY, TODAY);
		assertEquals("[312 3, 313 1]", "[" + live.get(0).get("menuId") + " " + live.get(0).get("visitCount") + ", "
				+ live.get(1).get("menuId") + " " + live.get(1).get("visitCount") + "]");
		// Must report success before the lookup by page URL below.
		assertTrue(reports.getRelatedRecommend());
		List<Map> stored = reports.getRelatedRecommendByResourceIdAndUserId(5, "USER1", "./dasha.html");
		// Looked up by 312's URL, the stored recommendations hold only 313, with its name, URL and
		// one visit.
		assertEquals(1, stored.size());
		assertEquals("313 商铺 ./shangpu.html 1", stored.get(0).get("menuId") + " " + stored.get(0).get("menuName") + " "
				+ stored.get(0).get("menuUrl") + " " + stored.get(0).get("visitCount"));
	}

	@Test
	public void reportsOfAPeriodWithoutHitsAreEmpty() throws Exception {
		open(TestApp.loginFrom4A("USER1"), 312);
		// A day before any hit was recorded, so every report below must come back empty.
		String day = "2001-01-01";
		Map page = reports.getPageHitQuerySumList(query("1", "-1", day, day), "2", 0, 10);
		// Empty reports give the total as an Integer 0, with an empty result list.
		assertEquals(0, page.get("total"));
		assertTrue(((List) page.get("result")).isEmpty());
		assertEquals(0, reports.getPagedHitLogList(query("1", "USER1", day, day), 0, 10).get("total"));
		assertEquals(0, reports.getPageHitQuerySumList(query("6", "HIT_C1,", day, day), "2", 0, 10).get("total"));
		HitLogVO top = query("1", "-1", day, day);
		top.setTopNum(10);
		assertEquals(0, reports.getPagedHitLogTop(top, 0, 10).get("total"));
		// The live recommendation query also returns an empty list for such a day, not null.
		assertTrue(reports.getRelatedRecommendByResourceIdAndUserId(5, "USER1", 50, "312", day, day).isEmpty());
	}
}
