package com.jalnovia.biframe.utils.webservice;

import java.io.Serializable;

import org.jdom2.Element;

/**
 * One part of a web service request. WebServiceTemplate creates an instance of each type the
 * callback asks for (public no-argument constructor) for every matching element of the request,
 * and lets it read that element.
 */
public interface RequestContent extends Serializable {

	/**
	 * Fills this object from its element of the request XML.
	 */
	void readElement(Element element);
}
