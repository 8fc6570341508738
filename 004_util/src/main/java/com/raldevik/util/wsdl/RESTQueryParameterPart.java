/*
 * Query parameter part of a REST phase, whose parameter name comes from the queryParameterName
 * attribute or else from the part name.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class RESTQueryParameterPart extends RESTPart {
	private String queryParameter;
	public static final String QUERY_PARAMETER_ATTR = "queryParameterName";

	RESTQueryParameterPart(WSDLReader reader, RESTPhase phase, Element elm) {
		super(reader, phase, elm, false);
		queryParameter = elm.getAttribute(QUERY_PARAMETER_ATTR);
		// DOM getAttribute returns an empty string when the attribute is absent, so in that case
		// the part name is used instead.
		if (queryParameter.equals(""))
			queryParameter = partName;
	}

	public String getQueryParameter() {
		return queryParameter;
	}

	public String getName() {
		return "REST query parameter";
	}

	int phasesAllowed() {
		return 1;
	}
}
