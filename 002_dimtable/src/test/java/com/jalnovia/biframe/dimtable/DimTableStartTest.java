/*
 * Checks that application start registered the dimTable_cacheService bean itself, as the same
 * instance, under the name "dimTable-cache", and that it set the dimTableService setting
 * DIMTABLE_NOCACHE to "false".
 */
package com.jalnovia.biframe.dimtable;

import static org.junit.Assert.assertSame;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.utils.config.Configure;

import org.junit.Test;

/** The application's start registers the dimension-table settings and cache. */
public class DimTableStartTest {

	@Test
	public void startRegistersSettingsAndCache() throws Exception {
		Object cacheService = TestApp.bean("dimTable_cacheService");
		assertSame(cacheService, new ContextManager().getCacheService("dimTable-cache"));
		org.junit.Assert.assertEquals("false", Configure.getInstance().getProperty("dimTableService", "DIMTABLE_NOCACHE"));
	}
}
