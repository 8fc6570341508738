package com.raldevik.util.xmlaccess.intrinsics;

import java.util.List;
import javax.xml.transform.TransformerException;
import org.w3c.dom.traversal.NodeIterator;

/**
 * The value of an XPath expression or of an XPath function argument. Type codes up to 9 are atomic
 * values: 1 boolean, 2 number, 3 string; 10 is a node-set and 11 a sequence of XPathObjects.
 * The conversions are those of XPath 1.0; a sequence converts through its first item.
 */
public interface XPathObject {

	public int getTypeCode();

	public String getTypeName();

	public String asString();

	public double asNumber();

	public boolean asBoolean() throws TransformerException;

	/** The nodes, read again from the start on every call; a value that is not a node-set throws. */
	public NodeIterator asNodeSet() throws TransformerException;

	/** The items of a sequence, one single-node node-set per node of a node-set, or this value alone. */
	public List asSequence() throws TransformerException;
}
