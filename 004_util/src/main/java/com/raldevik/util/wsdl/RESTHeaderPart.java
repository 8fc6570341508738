/*
 * A header part within a REST phase. Its part attribute is required, and a missing one is
 * reported. The header name comes from the headerName attribute and falls back to the part name.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class RESTHeaderPart extends RESTPart
{
  //============================================================================
  // RESTHeaderPart implementation
  //============================================================================
  //----------------------------------------------------------------------------
	RESTHeaderPart(WSDLReader reader, RESTPhase owningPhase, Element implicitElement)
	{
		super(reader, owningPhase, implicitElement, true);
		headerName = implicitElement.getAttribute(HEADER_NAME_ATTR);
		// getAttribute returns "" for an absent attribute, so the fallback applies. The part name
		// may itself be "" when part was missing, and that case has already been reported.
		if (headerName.equals(""))
			headerName = partName;
	}
	//----------------------------------------------------------------------------
	public String getHeaderName() { return headerName; }
	public String getName() { return "REST header"; }
  //----------------------------------------------------------------------------
	              // Data
	private String headerName;
	                                     //Constants
	public static final String HEADER_NAME_ATTR = "headerName";
}
