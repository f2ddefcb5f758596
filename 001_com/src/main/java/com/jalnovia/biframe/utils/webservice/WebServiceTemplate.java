package com.jalnovia.biframe.utils.webservice;

import com.jalnovia.biframe.exception.BaseRuntimeException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Runs a web service request given as XML text:
 * 
 * <pre>
 * &lt;request&gt;
 *   &lt;parameters&gt;
 *     &lt;parameter name="sessionId"&gt;S0001&lt;/parameter&gt;
 *     ...
 *   &lt;/parameters&gt;
 * &lt;/request&gt;
 * </pre>
 * 
 * For each RequestContent type of the callback, every element named like the type's simple
 * class name (case ignored, so Parameters reads &lt;parameters&gt;) becomes one object of that
 * type; the root element itself may be such an element. The callback processes the parsed
 * request and its response contents are returned as &lt;response&gt;...&lt;/response&gt;.
 * A request that cannot be read, or a failing callback, raises an unchecked exception.
 */
public class WebServiceTemplate {
	private static Log log = LogFactory.getLog(WebServiceTemplate.class);

	public static final String RESPONSE_ROOT = "response";

	public WebServiceTemplate() {
	}

	public String execute(String xmlRequest, WebServiceServerCallback callback) {
		if (callback == null) {
			throw new IllegalArgumentException("web service callback is null");
		}
		log.debug("web service request: " + xmlRequest);
		Document request = parse(xmlRequest);
		ReqData reqData = new ReqData(readContents(request.getRootElement(), callback.getRequestContentType()));

		ResponseContent[] contents;
		try {
			contents = callback.process(reqData);
		} catch (RuntimeException e) {
			log.error("web service request failed", e);
			throw e;
		} catch (Exception e) {
			log.error("web service request failed", e);
			throw new BaseRuntimeException("web service request failed: " + e.getMessage(), e);
		}

		Element root = new Element(RESPONSE_ROOT);
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				if (contents[i] != null) {
					Element element = contents[i].toElement();
					if (element != null) {
						root.addContent(element.detach());
					}
				}
			}
		}
		String response = new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8"))
				.outputString(new Document(root));
		log.debug("web service response: " + response);
		return response;
	}

	private Document parse(String xmlRequest) {
		if (xmlRequest == null || xmlRequest.trim().length() == 0) {
			throw new BaseRuntimeException("web service request is empty");
		}
		SAXBuilder builder = new SAXBuilder();
		try {
			return builder.build(new StringReader(xmlRequest.trim()));
		} catch (Exception e) {
			log.error("web service request is not well-formed XML: " + xmlRequest, e);
			throw new BaseRuntimeException("web service request is not well-formed XML: " + e.getMessage(), e);
		}
	}

	private List<Object> readContents(Element root, Class<RequestContent>[] types) {
		List<Object> contents = new ArrayList<Object>();
		if (types == null) {
			return contents;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (type == null) {
				continue;
			}
			if (!RequestContent.class.isAssignableFrom(type)) {
				throw new BaseRuntimeException(type.getName() + " is not a " + RequestContent.class.getName());
			}
			List<Element> elements = new ArrayList<Element>();
			findElements(root, type.getSimpleName(), elements);
			for (Element element : elements) {
				RequestContent content;
				try {
					content = (RequestContent) type.newInstance();
				} catch (Exception e) {
					throw new BaseRuntimeException("cannot create request content " + type.getName(), e);
				}
				content.readElement(element);
				contents.add(content);
			}
		}
		return contents;
	}

	/**
	 * Collects the outermost elements named name (case ignored) in document order.
	 */
	private void findElements(Element element, String name, List<Element> found) {
		if (name.equalsIgnoreCase(element.getName())) {
			found.add(element);
			return;
		}
		for (Element child : element.getChildren()) {
			findElements(child, name, found);
		}
	}
}
