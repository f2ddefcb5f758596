package com.jalnovia.biframe.utils.webservice;

/**
 * The service side of a WebServiceTemplate call: names the request content types it reads, and
 * processes the parsed request.
 */
public interface WebServiceServerCallback {

	/**
	 * The RequestContent classes to read from the request XML, in the order they are wanted.
	 */
	Class<RequestContent>[] getRequestContentType();

	/**
	 * Does the work of the request; the returned contents make up the response.
	 */
	ResponseContent[] process(ReqData reqData) throws Exception;
}
