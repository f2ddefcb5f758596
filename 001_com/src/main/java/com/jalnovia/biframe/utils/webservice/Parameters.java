package com.jalnovia.biframe.utils.webservice;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A positional parameter list, read from
 * 
 * <pre>
 * &lt;parameters&gt;
 *   &lt;parameter name="sessionId"&gt;S0001&lt;/parameter&gt;
 *   &lt;parameter name="operatorId"&gt;admin&lt;/parameter&gt;
 *   ...
 * &lt;/parameters&gt;
 * </pre>
 * 
 * The parameters keep the order of their elements.
 */
public class Parameters implements RequestContent {

	private static final long serialVersionUID = 1L;

	private List<Parameter> parameter = new ArrayList<Parameter>();

	public List<Parameter> getParameter() {
		return parameter;
	}

	public void setParameter(List<Parameter> parameter) {
		this.parameter = parameter;
	}

	public void readElement(Element element) {
		List<Parameter> list = new ArrayList<Parameter>();
		for (Element child : element.getChildren()) {
			if ("parameter".equalsIgnoreCase(child.getName())) {
				Parameter p = new Parameter();
				p.readElement(child);
				list.add(p);
			}
		}
		this.parameter = list;
	}

	public String toString() {
		return "Parameters" + parameter;
	}
}
