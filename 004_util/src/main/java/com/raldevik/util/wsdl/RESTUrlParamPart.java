/*
 * URL parameter part of a REST phase, whose parameter name comes from the urlParameterName
 * attribute or else from the part name.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class RESTUrlParamPart extends RESTPart {
	public static final String URL_PARAMETER_ATTR = "urlParameterName";
	private String urlParameter;
	
	RESTUrlParamPart(WSDLReader reader, RESTPhase phase, Element elm) {
		super(reader, phase, elm, true);
		urlParameter = elm.getAttribute(URL_PARAMETER_ATTR);
		// An absent attribute reads as an empty string through DOM getAttribute, so the part name
		// is used instead.
		if (urlParameter.equals(""))
			urlParameter = partName;
	}
	
	public String getUrlParameter() {
		return urlParameter;
	}
	
	public String getName() {
		return "REST urlParam";
	}
	
	int phasesAllowed() {
		return 1;
	}
}
