package com.jalnovia.biframe.privilege;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovia.biframe.privilege.pwdpolicy.service.UserRequestValidator;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** A .jsp request whose parameter holds an invalid character is refused; a clean one passes. */
public class UserRequestValidatorTest {

	@Test
	public void invalidCharacterInAJspParameterIsFound() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/report/list.jsp");
		request.addParameter("city", "290");
		assertFalse(UserRequestValidator.requestValidte(request, null));
		request.addParameter("name", "x' or '1'='1");
		assertTrue(UserRequestValidator.requestValidte(request, null));
		request.setRequestURI("/report/list.do"); // only .jsp requests are checked
		assertFalse(UserRequestValidator.requestValidte(request, null));
	}
}
