package com.raldevik.util.xmlaccess.intrinsics;

import javax.xml.transform.TransformerException;

/**
 * Runs an XPath function installed in the FunctionManager.
 */
public interface FunctionExecutor {

	public XPathObject execute(XPathObject[] args, DocumentFinder docFinder) throws TransformerException;
}
