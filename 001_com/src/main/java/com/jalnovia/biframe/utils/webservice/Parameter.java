package com.jalnovia.biframe.utils.webservice;

import java.io.Serializable;

import org.jdom2.Element;

/**
 * One &lt;parameter&gt; of a request: its value is the element's text, kept as written (an
 * empty element gives ""). A name attribute may label it for people reading the XML; the
 * position in the list is what counts.
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	public String getValue() {
		return value;
	}

	void readElement(Element element) {
		this.value = element.getText();
	}
}
