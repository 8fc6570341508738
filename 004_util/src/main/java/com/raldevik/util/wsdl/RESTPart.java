/*
 * Base for parts inside a REST phase. The constructor stores the owning phase and the element and
 * reads the part attribute, which the subclass's flag makes required or optional. checkPart
 * compares the phase's type with phasesAllowed, reports an illegal-in-phase error on a mismatch,
 * and then releases the element. Subclasses supply getName, the label used in errors.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;

public abstract class RESTPart
{
  //============================================================================================
  // public methods
	//============================================================================================
	protected RESTPart(WSDLReader reader, RESTPhase phase, Element implicitElement, boolean partNameIsRequired)
	{
		owningPhase = phase;
		partElm = implicitElement;
		readPartName(reader, implicitElement, partNameIsRequired);
	} // ctor - instance create from WSDL

	//--------------------------------------------------------------------------------------------
	private void illegalPhase(WSDLReader reader, Element elm, Phase.Type phase)
	{
		reader.reportErrorWithID(ErrorList.ERROR, elm, null, "illegal-in-phase",
			new Object[] {getName(), phase});
	}
	//--------------------------------------------------------------------------------------------

	protected void readPartName(WSDLReader reader, Element elm, boolean required)
	{
		// When the attribute is required and missing, an error is reported but "" is still stored.
		partName = required ?  getRequiredAttr(reader,elm,PART_ATTR) :
		                                                elm.getAttribute(PART_ATTR);
	}

	//--------------------------------------------------------------------------------------------
	public String getPartName() { return partName; }
	public abstract String getName();

	//--------------------------------------------------------------------------------------------
	protected String getRequiredAttr(WSDLReader reader, Element elm, String attr)
	{
		String value = elm.getAttribute(attr);
		// getAttribute returns "" both for an absent attribute and for an empty one, so both are
		// reported.
		if (value.equals(""))
		{
			reader.reportErrorWithID(ErrorList.ERROR, elm, null, "req-attr-missing",
				new Object[] {attr, elm.getNodeName()});
		}
		return value;
	} // getRequiredAttr

	//--------------------------------------------------------------------------------------------

	int phasesAllowed() { return ANY_PHASE; }

	//--------------------------------------------------------------------------------------------
	void checkPart(WSDLReader reader)
	{
		Phase.Type type = owningPhase.getPhase().getType();
		// ANY_PHASE and any other code are not checked. REQUEST_ONLY requires INPUT, while
		// OUTPUT_ONLY rejects only INPUT, so every other phase type passes it.
		switch (phasesAllowed())
		{
			case REQUEST_ONLY:
				if (type != Phase.Type.INPUT)
					illegalPhase(reader, partElm, type);
				break;
			case OUTPUT_ONLY:
				if (type == Phase.Type.INPUT)
					illegalPhase(reader, partElm, type);
				break;
		}
		// After this, partElm is null, so a later call would pass a null element to any report.
		partElm = null;
	} // checkPart

	//============================================================================================
	// Inner class/data
	//============================================================================================
	protected final static int ANY_PHASE = 0;
	protected final static int REQUEST_ONLY = 1;
	protected final static int OUTPUT_ONLY = 2;
	private RESTPhase owningPhase;
	protected String partName;
	private Element partElm; // released once checkPart has run


	//============================================================================================
	// Constants
	//============================================================================================
	public static final String PART_ATTR = "part";
} // end RESTPart
