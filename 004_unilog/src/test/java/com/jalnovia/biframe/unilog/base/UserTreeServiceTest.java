/*
 * Checks that the user tree builds its group, user, company and duty nodes from their caches. Rows
 * are inserted into the privilege tables and all four caches refreshed before genXTreeItems and
 * getResourceIdListOfRight are compared with expected strings. Each test deletes its rows in
 * finally and refreshes the caches again, so later tests do not see them. items and sorted render
 * nodes as label|behavior|src|action and sort them, so node order does not matter.
 */
package com.jalnovia.biframe.unilog.base;

import static org.junit.Assert.assertEquals;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.unilog.base.xtree.IXtreeGeneratorService;
import com.jalnovia.biframe.unilog.base.xtree.UserTreeServiceImpl;
import com.jalnovia.biframe.unilog.base.xtree.XTreeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The user tree's group, user, company and duty nodes come from the privilege tables through their caches. */
public class UserTreeServiceTest {

	/**
	 * Source prefix of every expandable group node; the parent and user arguments are appended to
	 * it.
	 */
	private static final String SRC = "/portal/PortalGenUserXtreeServlet?cmd=genXTreeHtml";

	@Test
	public void treeNodesComeFromThePrivilegeCaches() throws Exception {
		JdbcTemplate db = TestApp.db();
		IXtreeGeneratorService tree = TestApp.bean("userTreeService");
		// T12 hangs under GroupA, with T12A, T12B and T12C under T12 and T12A1 under T12A. T12A
		// has a subgroup and T12B a user, so both expand (behavior 1), while T12C has neither and
		// shows as a leaf dept node.
		db.update("insert into USER_GROUP values ('T12', 'Tree12', 'GroupA'), ('T12A', 'Tree12 A', 'T12'), ('T12A1', 'Tree12 A1', 'T12A'),"
				+ " ('T12B', 'Tree12 B', 'T12'), ('T12C', 'Tree12 C', 'T12')");
		db.update("insert into USER_USER (USERID, USERNAME, DEPARTMENTID, CITYID) values ('T12U0', 'Zero', 91201, 'T12CITY'), ('T12U1', 'One', 91201, 'T12CITY'), ('T12U2', 'Two', 91202, 'T12CITY')");
		// Zero sits directly in GroupA, One in T12 and Two in T12B, so each appears only under its
		// own group.
		db.update("insert into USER_GROUP_MAP values ('T12U0', 'GroupA'), ('T12U1', 'T12'), ('T12U2', 'T12B')");
		// 91201 and 91202 hang under 91200, while 91203 sits one level deeper under 91201.
		db.update("insert into USER_COMPANY values (91201, 91200, 'Co 1', 'S1'), (91202, 91200, 'Co 2', 'S2'), (91203, 91201, 'Co 3', 'S3')");
		// Two duties belong to city T12CITY; the third belongs to another city.
		db.update("insert into USER_DUTY values ('T12D1', 'Duty 1', 'T12CITY'), ('T12D2', 'Duty 2', 'T12CITY'), ('T12D3', 'Duty 3', 'T12X')");
		try {
			refreshCaches();
			// ADMIN's own group in WebOS is GroupA: its level links with '&', deeper levels with "&amp;".
			assertEquals("[Tree12|1|" + SRC + "&parentId=T12&userId=ADMIN&userGroupId=tailorStyleUser|null,"
					+ " Zero|0|user|javascript:onSelectNode1('T12U0','Zero','userUser','pid')]",
					items(tree.genXTreeItems("ADMIN", "", "GroupA", null)));
			assertEquals("[One|0|user|javascript:onSelectNode1('T12U1','One','userUser','pid'),"
					+ " Tree12 A|1|" + SRC + "&amp;parentId=T12A&amp;userId=ADMIN&amp;userGroupId=tailorStyleUser|null,"
					+ " Tree12 B|1|" + SRC + "&amp;parentId=T12B&amp;userId=ADMIN&amp;userGroupId=tailorStyleUser|null,"
					+ " Tree12 C|0|dept|null]", items(tree.genXTreeItems("ADMIN", null, "T12", null)));
			// An unknown group yields an empty list.
			assertEquals("[]", items(tree.genXTreeItems("ADMIN", "", "T12NONE", null)));

			UserTreeServiceImpl impl = (UserTreeServiceImpl) tree;
			// Only the direct children of 91200 come back, not 91203 under 91201.
			assertEquals("[91201, 91202]", sorted(impl.getResourceIdListOfRight("91200", true, "company")));
			// Users whose department is 91201; Two, in 91202, is left out.
			assertEquals("[T12U0, T12U1]", sorted(impl.getResourceIdListOfRight("91201", true, "user")));
			// The city id is passed already wrapped in quotes.
			assertEquals("[T12D1, T12D2]", sorted(impl.getResourceIdListOfRight("'T12CITY'", true, "duty")));
		} finally {
			db.update("delete from USER_GROUP where GROUP_ID like 'T12%'");
			db.update("delete from USER_USER where USERID like 'T12%'");
			db.update("delete from USER_GROUP_MAP where USERID like 'T12%'");
			// The range covers every company id this test inserted.
			db.update("delete from USER_COMPANY where DEPTID between 91200 and 91299");
			db.update("delete from USER_DUTY where DUTYID like 'T12%'");
			refreshCaches();
		}
	}

	@Test
	public void aUserNameWithAQuoteStaysInsideItsScriptString() throws Exception {
		JdbcTemplate db = TestApp.db();
		IXtreeGeneratorService tree = TestApp.bean("userTreeService");
		// The doubled quote is SQL escaping, so the stored name holds a single apostrophe.
		db.update("insert into USER_USER (USERID, USERNAME) values ('T13U1', 'O''Neil')");
		db.update("insert into USER_GROUP_MAP values ('T13U1', 'T13')");
		try {
			refreshCaches();
			// The label keeps the raw apostrophe, while the onSelectNode1 call escapes it with a
			// backslash so the script string stays closed.
			assertEquals("[O'Neil|0|user|javascript:onSelectNode1('T13U1','O\\'Neil','userUser','pid')]",
					items(tree.genXTreeItems("ADMIN", "", "T13", null)));
		} finally {
			db.update("delete from USER_USER where USERID like 'T13%'");
			db.update("delete from USER_GROUP_MAP where USERID like 'T13%'");
			refreshCaches();
		}
	}

	/**
	 * All four caches are refreshed, because the tree reads nodes from them and not from the
	 * tables.
	 */
	private static void refreshCaches() {
		CacheUtil.getUserCache().refreshAll();
		CacheUtil.getGroupCache().refreshAll();
		CacheUtil.getCompanyCache().refreshAll();
		CacheUtil.getDutyCache().refreshAll();
	}

	private static String items(List list) {
		List<String> out = new ArrayList<String>();
		for (Object o : list) {
			XTreeItem item = (XTreeItem) o;
			out.add(item.getItemLabel() + "|" + item.getItemBehavior() + "|" + item.getItemSrc() + "|" + item.getItemAction());
		}
		return sorted(out);
	}

	/**
	 * String.valueOf turns null entries into "null" instead of failing; sorting makes the
	 * comparison independent of order.
	 */
	private static String sorted(List list) {
		List<String> out = new ArrayList<String>();
		for (Object o : list) {
			out.add(String.valueOf(o));
		}
		Collections.sort(out);
		return out.toString();
	}
}
