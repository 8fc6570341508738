/*
 * A body part within a REST phase. Passing false makes the part attribute optional, so an absent
 * one leaves the part name "" without an error. getName gives the label used in error messages.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class RESTBodyPart extends RESTPart
{
  //============================================================================
  // RESTBodyPart implementation
  //============================================================================
  //----------------------------------------------------------------------------
	RESTBodyPart(WSDLReader reader, RESTPhase owningPhase, Element implicitElement)
	{
		super(reader, owningPhase, implicitElement, false);
	}
	//----------------------------------------------------------------------------
	public String getName() { return "REST body"; }
  //----------------------------------------------------------------------------
}
