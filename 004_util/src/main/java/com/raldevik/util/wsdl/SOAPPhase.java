/*
 * Collects the SOAP extension elements of one binding phase: a soap body, any number of soap
 * headers and faults, and a MIME multipartRelated wrapper. The parsing constructor scans the
 * direct children, using the binding namespace of the owning operation's binding extension. The
 * other constructor leaves every field null.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SOAPPhase extends PhaseExtension
{
	private SOAPBody soapBody;
	private MimeMultiRelated mime;
	private ArrayList soapHeaders;
	private ArrayList soapFaults;

	protected SOAPPhase(WSDLReader reader, SOAPOperation soapOp, Element elm)
	{
		super(reader, soapOp, elm);

		String ns = owningOpExt.owningBindingExt.getBindingNS();

		// Children without a namespace, such as text nodes, are skipped.
		for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String uri = child.getNamespaceURI();
			if (uri == null)
				continue;

			if (uri.equals(ns))
			{
				if (child.getLocalName().equals("body"))
				{
					soapBody = new SOAPBody(reader, this, (Element) child);
				}
				else if (child.getLocalName().equals("header"))
				{
					// The header and fault lists are created on first use; the getters return a
					// fresh empty list when none were found.
					if (soapHeaders == null)
						soapHeaders = new ArrayList();
					soapHeaders.add(new SOAPHeader(reader, this, (Element) child, ns));
				}
				else if (child.getLocalName().equals("fault"))
				{
					if (soapFaults == null)
						soapFaults = new ArrayList();
					soapFaults.add(new SOAPFault(reader, this, (Element) child));
				}
			}
			else if (uri.equals("http://schemas.xmlsoap.org/wsdl/mime/"))
			{
				if (child.getLocalName().equals("multipartRelated"))
				{
					mime = new MimeMultiRelated(reader, this, (Element) child);
					// The body inside multipartRelated replaces any soap:body read earlier, and a
					// later soap:body child would replace it in turn.
					soapBody = mime.getSOAPBody(reader);
				}
				else
				{
					// Only multi-part related mime is supported
					reader.reportErrorWithID(ErrorList.ERROR, child, null, "unsupported-mime",
						new Object[] { child.getNodeName(), type, soapOp.getOverloadName(), soapOp.getBinding().getName() });
				}
			}
		}
	}

	protected SOAPPhase(SOAPOperation soapOp, Phase p)
	{
		super(soapOp, p);
	}

	public SOAPBinding getSOAPBinding()
	{
		return getSOAPOperation().getSOAPBinding();
	}

	public SOAPOperation getSOAPOperation()
	{
		return (SOAPOperation) owningOpExt;
	}

	public SOAPBody getSOAPBody()
	{
		return soapBody;
	}

	public Collection getSOAPHeaders()
	{
		if (soapHeaders == null)
			return new ArrayList();
		return soapHeaders;
	}

	public Collection getSOAPFaults()
	{
		if (soapFaults == null)
			return new ArrayList();
		return soapFaults;
	}
}
