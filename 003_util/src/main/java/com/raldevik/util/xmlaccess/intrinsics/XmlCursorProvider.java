package com.raldevik.util.xmlaccess.intrinsics;

import java.io.IOException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A forward-only cursor over the events of an XML document. The accessors describe the node of
 * the last event.
 */
public interface XmlCursorProvider {

	public static final int XML_START_DOCUMENT = 1;
	public static final int XML_START_ELEMENT = 2;
	public static final int XML_CHARACTERS = 3;
	public static final int XML_END_ELEMENT = 4;
	public static final int XML_END_DOCUMENT = 5;

	public int getNextEvent() throws IOException, SAXException;

	public String getName();

	public String getLocalName();

	public String getNamespaceUri();

	/** The text of a characters event, else null. */
	public Object getValue();

	/** The org.w3c.dom.Node type of the current node. */
	public int getNodeType();

	public String getAttr(String ns, String local);

	/** The attributes of an element, namespace declarations included, else null. */
	public Attributes getAllAttrs();

	public String getNamespace(String prefix);

	public void close();
}
