package com.jalnovia.biframe.privilege.webosimpl;

import com.ralsarex.bi3.webosInterface.service.impl.WebOSMemoryFlashServiceImpl;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Only constructs the remote service implementation, so the test passes as long as its constructor
 * throws nothing; setUp and tearDown do nothing.
 */
public class MemoryFlashServiceTest  extends TestCase {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {

	}

	@Test
	public void testSynStaffInfo() {
		new WebOSMemoryFlashServiceImpl();

	}

}
