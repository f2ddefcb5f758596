package com.jalnovia.biframe.utils.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed request: the request contents in the order of the callback's content types, and for
 * each type in the order of their elements.
 */
public class ReqData {

	private List<Object> requestContent = new ArrayList<Object>();

	public ReqData(List<Object> requestContent) {
		this.requestContent = requestContent;
	}

	public List<Object> getRequestContent() {
		return requestContent;
	}
}
