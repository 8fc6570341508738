/*
 * Builds the parsed form of a SOAP header fault element for one binding phase, reading its
 * message, part, use, encodingStyle and namespace attributes once in the constructor and exposing
 * them through getters. The message name is resolved through the WSDL reader. Problems with the
 * message or the use attribute are reported to the reader's error list rather than thrown, so
 * construction always completes.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;

public class SOAPHeaderFaultImpl
{
	private Message message;
	private String part;
	private SOAPBody.Use use;
	private String encodingStyle;
	private String namespace;

	SOAPHeaderFaultImpl(WSDLReader reader, SOAPPhase phase, Element elm)
	{
		String messageString = XMLUtil.getTextAttr(elm, "message");
		QName messageName = reader.createQName(messageString, elm);
		// When the reader has no message of that name, an error naming the phase type, operation
		// and binding is reported, and an empty Message with the same QName is kept, so getMessage
		// never returns null.
		if ((this.message = reader.getMessage(messageName)) == null)
		{
			Phase ph = phase.getPhase();
			Operation op = ph.getOperation();
			SOAPBinding soapBinding = phase.getSOAPBinding();
			Binding binding = soapBinding.getBinding();
			// Report the missing message and continue with a placeholder message
			String nodename = elm.getPrefix() != null ? elm.getPrefix() + ":" + elm.getLocalName() : elm.getLocalName();
			reader.reportErrorWithID(ErrorList.ERROR, elm, null, "binding-message-not-found",
				new Object[] { messageString, nodename, ph.getType(), op.getName(), binding.getName() });
			this.message =  new Message(messageName);
		}
		this.part = XMLUtil.getTextAttr(elm, "part");
		this.encodingStyle = XMLUtil.getTextAttr(elm, "encodingStyle");
		this.namespace = XMLUtil.getTextAttr(elm, "namespace");
		this.use = SOAPBody.Use.create(XMLUtil.getTextAttr(elm, "use"));
		// A null use means the attribute was either absent or not recognised by
		// SOAPBody.Use.create; the two cases get different error IDs, and the field stays null in
		// both.
		if (use == null)
		{
			Phase ph = phase.getPhase();
			Operation op = ph.getOperation();
			SOAPBinding soapBinding = phase.getSOAPBinding();
			Binding binding = soapBinding.getBinding();
			String useString = XMLUtil.getTextAttr(elm, "use");
			if (useString == null)
				reader.reportErrorWithID(ErrorList.ERROR, elm, null, "req-attr-miss", new Object[] { "use", elm.getNodeName() });
			else
			{
				reader.reportErrorWithID(ErrorList.ERROR, elm, null, "unknown-use",
					new Object[] { useString, ph.getType(), op.getName(), binding.getName(), elm.getNodeName() });
			}
		}
	}

	public Message getMessage()
	{
		return message;
	}

	public String getPart()
	{
		return part;
	}

	public SOAPBody.Use getUse()
	{
		return use;
	}

	public String getEncodingStyle()
	{
		return encodingStyle;
	}

	public String getNamespace()
	{
		return namespace;
	}
}
