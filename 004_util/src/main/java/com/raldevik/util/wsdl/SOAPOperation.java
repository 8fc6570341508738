/*
 * Holds the SOAP details of one binding operation (style, soapAction and the per-phase SOAP
 * extensions) and derives the ordered list of input body parts from the abstract operation. The
 * parsing constructor starts from the binding's style, lets read override it from the
 * soap:operation element, then reads the phases, which newPhaseExt turns into SOAPPhase objects.
 * Input body lookups go through getInputBody and getBodyParts, which search the phases list and
 * cache what they find.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.StringUtil;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SOAPOperation extends OperationExtension
{
	private SOAPBinding.Style style;			// will default to binding's style if not present
	private String soapAction;
	private ArrayList bodyParts;
	private SOAPBody inputBody;

	SOAPOperation(WSDLReader reader, SOAPBinding owningSoapBinding, Node elm)
	{
		super(owningSoapBinding);
		style = owningSoapBinding.getStyle();
		// Style is taken from the binding before read runs, so an operation without a
		// soap:operation element keeps the binding style.
		read(reader, (Element)elm, owningSoapBinding.getBindingNS());
	}

	SOAPOperation(SOAPBinding owningSoapBinding, Operation op)
	{
		super(owningSoapBinding, op);
		style = owningSoapBinding.getStyle();
	}

	@Override
	protected PhaseExtension newPhaseExt(Phase p)
	{
		return new SOAPPhase(this, p);
	}

	@Override
	protected PhaseExtension newPhaseExt(WSDLReader reader, Element elm)
	{
		return new SOAPPhase(reader, this, elm);
	}

	private String getSOAPAction(Element soapOpElm)
	{
		String soapActionString = XMLUtil.getTextAttr(soapOpElm, "soapAction");
		// urlEncodeHigh is applied to the raw attribute; an absent attribute leaves soapAction
		// null.
		if (soapActionString != null)
			return StringUtil.urlEncodeHigh(soapActionString);
		return null;
	}

	protected void read(WSDLReader reader, Element elm, String ns)
	{
		super.read(reader, elm);

		for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String uri = child.getNamespaceURI();
			if (uri == null)
				continue;

			if (uri.equals(ns))
			{
				if (child.getLocalName().equals("operation"))
				{
					Element soapOpElm = (Element) child;
					soapAction = getSOAPAction((Element) child);

					String styleString = XMLUtil.getTextAttr(soapOpElm, "style");
					if (styleString == null || styleString.equals(""))
						style = getSOAPBinding().getStyle();
					else
					{
						// An unrecognised style leaves style null after the error is reported; it
						// does not fall back to the binding style.
						if ((style = SOAPBinding.Style.create(styleString)) == null)
							reader.reportErrorWithID(ErrorList.ERROR, elm, null, "unknown-style-soap-op",
								new Object[] { styleString, name, getBinding().getName() });
					}
				}
			}
		}

		readPhases(reader, elm);
	}

	public String getSOAPAction()
	{
		return soapAction;
	}

	public SOAPBinding.Style getStyle()
	{
		return style;
	}

	public SOAPBinding getSOAPBinding()
	{
		return (SOAPBinding) owningBindingExt;
	}

	public String getRuntimeNS()
	{
		// Only the first input phase is examined. Its body namespace is returned if set; otherwise
		// the loop breaks and the port type's namespace is returned. Non-input phases before it
		// are skipped.
		for (int i = 0; i < phases.size(); ++i)
		{
			SOAPPhase sp = (SOAPPhase) phases.get(i);
			if (sp.getPhase().getType() != Phase.Type.INPUT)
				continue;
			SOAPBody body = sp.getSOAPBody();
			if (body != null)
			{
				if (body.getNamespace() != null)
					return body.getNamespace();
			}
			break;
		}
		return op.getPortType().getName().getNamespace();
	}

	public Part getInputBodyPart(int partNum)
	{
		ArrayList bParts = getBodyParts();

		// An index at or past the part count gives null.
		if (partNum >= bParts.size())
			return null;

		return (Part) bParts.get(partNum);
	}

	public int getBodyPartsSize()
	{
		ArrayList bParts = getBodyParts();

		return bParts.size();

	}

	private ArrayList getBodyParts()
	{
		// The list is built on first use and then reused; an operation with no input caches an
		// empty list.
		if (bodyParts == null)
		{
			bodyParts = new ArrayList();

			Operation op = getOperation();
			Phase input = op.getInput();

			if (input == null)
			{
				return bodyParts;
			}

			Message msg = input.getMessage();
			String parameterOrder = op.getParameterOrder();

			String partsString = getInputPartsString();
			TreeSet partsMap = null;
			if (partsString != null)
			{
				partsMap = new TreeSet();

				StringTokenizer t = new StringTokenizer(partsString, " ");
				while (t.hasMoreTokens())
				{
					partsMap.add(t.nextToken());
				}
			}

			// With a parameterOrder, only the listed parts are used, in that order.
			if (parameterOrder != null)
			{
				// Example: parameterOrder "b a c" with body parts "a c" gives [a, c]. Names the
				// message does not have are dropped.
				StringTokenizer t = new StringTokenizer(parameterOrder, " ");
				while (t.hasMoreTokens())
				{
					String nm = t.nextToken();
					if (partsMap == null || partsMap.contains(nm))
					{
						Part p = msg.getPart(nm);
						if (p != null)
							bodyParts.add(p);
					}
				}
			}
			else
			{
				// Without parameterOrder the message's own part order is kept, filtered by the
				// body's parts list when one is given.
				Iterator i = msg.getParts().iterator();
				while (i.hasNext())
				{
					Part p = (Part) i.next();
					if (partsMap == null || partsMap.contains(p.getName()))
						bodyParts.add(p);
				}
			}
		}
		return bodyParts;
	}

	public SOAPBody.Use getInputBodyUse()
	{
		SOAPBody body = getInputBody();
		if (body != null)
			return body.getUse();
		// With no input SOAP body, the use defaults to ENCODED.
		return SOAPBody.Use.ENCODED;
	}

	private String getInputPartsString()
	{
		SOAPBody body = getInputBody();
		if (body != null)
			return body.getParts();
		return null;
	}

	private SOAPBody getInputBody()
	{
		// Only a body that was found is cached. If the input phase has no SOAP body, or no phase
		// matches, null is returned and the search runs again on the next call.
		if (inputBody == null)
		{

			Iterator i = phases.iterator();
			while (i.hasNext())
			{
				SOAPPhase ph = (SOAPPhase) i.next();
				if (ph.getPhase() == getOperation().getInput())
				{
					SOAPBody body = ph.getSOAPBody();
					if (body != null)
					{
						 inputBody = body;
						 return inputBody;
					}
					else
						return null;
				}
			}
		}
		return inputBody;
	}
}
