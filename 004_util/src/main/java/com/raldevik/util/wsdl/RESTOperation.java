/*
 * Operation extension for a REST binding. read takes the relative URL, content type and HTTP
 * method from REST operation child elements and reports invalid values through the reader, then
 * reads phases as RESTPhase objects. modifyLocation joins the relative URL onto a base address.
 * checkOperation has each phase check itself, and the phase getters find phases by type. The
 * wrapping constructor and createOperationForBaseAddr make operations that are not read from WSDL.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RESTOperation extends OperationExtension
{
	//============================================================================================
  // ctors and methods
	//============================================================================================
	RESTOperation(WSDLReader reader, RESTBinding restBinding, Element elm)
	{
		super(restBinding);
		read(reader, elm);
	} // ctor - instance create from WSDL

	//--------------------------------------------------------------------------------------------

	RESTOperation(WSDLReader reader, RESTBinding restBinding, Operation op)
	{
		super(restBinding, op);
	}

	//--------------------------------------------------------------------------------------------

	        // A fresh operation object that is the representation for the protocol
	        // at the base address
	public RESTOperation createOperationForBaseAddr()
	{
		// The copy is made with a null reader and the wrapping constructor, so nothing is read.
		// Its empty relative URL makes modifyLocation return the base unchanged. The segments and
		// the template flag are not copied.
		RESTOperation copy = new RESTOperation(null, (RESTBinding) owningBindingExt, op);
		copy.relativeURL = "";
		copy.contentType = contentType;
		copy.httpMethod = httpMethod;
		return copy;
	}

	//--------------------------------------------------------------------------------------------

	protected void read(WSDLReader reader, Element elm)
	{
		super.read(reader, elm);
		// Every matching child is processed, so when there are several, the later one's values
		// replace the earlier ones.
		for(Node child = elm.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String childUri = child.getNamespaceURI();
			if (RESTBinding.NS.equals(childUri))
			{
				if (child.getLocalName().equals("operation"))
				{
					Element restOpElm = (Element) child;
					relativeURL = restOpElm.getAttribute(RELATIVE_URL_ATTR);
					if (!relativeURL.equals(""))
					{
						// Leading slashes are stripped so the path stays relative to the base.
						// Example: "//a/b" becomes "a/b".
						while(relativeURL.startsWith("/"))
							relativeURL = relativeURL.substring(1);
						RESTAddress.ParsedTemplateUri tmplt =
							RESTAddress.ParsedTemplateUri.processPossibleTemplateURI(
								relativeURL, reader, restOpElm, false);
						// A null result means processPossibleTemplateURI has already reported the
						// URL. relativeURL then keeps the stripped text, and the segments stay
						// unset.
						if (tmplt != null)
						{
							if (tmplt.isTemplate())
							{
								_isTemplateURL = true;
								// relativeURL keeps the form with braces, while the nominal form
								// is used only for the resolution test below.
								relativeURL = tmplt.getTemplateURI();
							}
							boolean badURI = false;
							try
							{
								new java.net.URI("http://localhost/service/").resolve(tmplt.getNominalURI());
							}
							catch (URISyntaxException hu)
							{
								badURI = true;
							}
							if (badURI)
							{
								// The error names the relative URL in its braced form.
								reader.reportErrorWithID(ErrorList.ERROR, restOpElm,
									null,
									"illegal-relative-url",
									new Object[] {relativeURL});
							}
							relativeURLSegments = tmplt.getSegments();
						}
					} // if
					contentType = restOpElm.getAttribute(CONTENT_TYPE_ATTR);
					String method = restOpElm.getAttribute(HTTP_METHOD_ATTR);
					// A missing method is reported, and httpMethod then stays null.
					if (method.equals(""))
					{
						reader.reportErrorWithID(ErrorList.ERROR, restOpElm,
							null, "req-attr-missing",
							new Object[] {HTTP_METHOD_ATTR,
							              restOpElm.getNodeName()});
					}
					else
					{
						httpMethod = RESTVerbs.getCanonicalName(method);
						// A null canonical name is reported as an illegal method.
						if (httpMethod == null)
						{
							reader.reportErrorWithID(ErrorList.ERROR, restOpElm,
								null, "illegal-http-method",
								new Object[] {method});
						}
										// An OPTIONS operation is not allowed when the
										// binding already answers OPTIONS with metadata
						else if ("OPTIONS".equals(httpMethod))
						{
							// The flag comes from the owning binding.
							if (getRESTBinding().doesOptionsReturnMetadata())
							{
								reader.reportErrorWithID(ErrorList.ERROR, restOpElm,
									null,
									"options-metadata-and-operation",
									new Object[] {name});
							}
						}
					}
				} // if
			} // if
		} // for
		// Phases are read after the operation's own attributes.
		readPhases(reader, elm);
	} // read()
	//--------------------------------------------------------------------------------------------
	protected PhaseExtension newPhaseExt(Phase p) { return new RESTPhase(this, p); }
	protected PhaseExtension newPhaseExt(WSDLReader reader, Element e)
	{
		return new RESTPhase(reader, this, e);
	}
	//--------------------------------------------------------------------------------------------
	public String modifyLocation(String baseLocation)
	{
		if (relativeURL == null || relativeURL.equals(""))
			return baseLocation;
		if (baseLocation.endsWith("/"))
			return baseLocation + relativeURL;
		return baseLocation + "/" + relativeURL;
	}
	//--------------------------------------------------------------------------------------------
	public String getRelativeURL() { return relativeURL; }
	public RESTAddress.AddressSegment[] getRelativeURLSegments() { return relativeURLSegments; }
	public boolean isTemplateURL() { return _isTemplateURL; }
	public String getHttpMethod() { return httpMethod; }
	public String getContentType() { return contentType; }
	public RESTBinding getRESTBinding() { return (RESTBinding) owningBindingExt; }
	//--------------------------------------------------------------------------------------------
	public void checkOperation(WSDLReader reader)
	{
		Iterator iter = phases.iterator();
		while(iter.hasNext())
		{
			RESTPhase phase = (RESTPhase) iter.next();
			phase.checkPhase(reader);
		} // while
	} // checkOperation
	//--------------------------------------------------------------------------------------------
	public RESTPhase getInputPhase()
	{
		// Returns the first INPUT phase in list order, or null when there is none.
		for (int i = 0; i < phases.size(); ++i)
		{
			RESTPhase phase = (RESTPhase) phases.get(i);
			if (phase.getPhase().getType() == Phase.Type.INPUT)
				return phase;
		}
		return null;
	} // getInputPhase

	public RESTPhase getOutputPhase()
	{
		// Returns the first OUTPUT phase in list order, or null when there is none.
		for (int i = 0; i < phases.size(); ++i)
		{
			RESTPhase phase = (RESTPhase) phases.get(i);
			if (phase.getPhase().getType() == Phase.Type.OUTPUT)
				return phase;
		}
		return null;
	} // getOutputPhase
	//============================================================================================
	// Data
	//============================================================================================
	private String relativeURL;
	private RESTAddress.AddressSegment[] relativeURLSegments;
	private boolean _isTemplateURL;
	private String contentType;
	private String httpMethod;

	//============================================================================================
	// Constants
	//============================================================================================
	public static final String RELATIVE_URL_ATTR = "relativeURL";
	public static final String CONTENT_TYPE_ATTR = "content-type";
	public static final String HTTP_METHOD_ATTR = "httpMethod";
}
