package com.jalnovia.biframe.utils.webservice;

import java.io.Serializable;

import org.jdom2.Element;

/**
 * One part of a web service response; WebServiceTemplate puts its element under the
 * &lt;response&gt; root.
 */
public interface ResponseContent extends Serializable {

	Element toElement();
}
