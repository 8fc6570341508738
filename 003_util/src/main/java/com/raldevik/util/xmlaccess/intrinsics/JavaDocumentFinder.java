package com.raldevik.util.xmlaccess.intrinsics;

import java.util.Vector;
import javax.xml.transform.TransformerException;
import org.apache.xml.dtm.DTM;
import org.apache.xpath.ExtensionsProvider;
import org.apache.xpath.XPathContext;
import org.apache.xpath.functions.FuncExtFunction;
import org.w3c.dom.Document;

/**
 * A DocumentFinder that owns an XPath context. As the owner of that context it is Xalan's
 * ExtensionsProvider, so the prefixed function calls of an XPath reach the functions installed in
 * the FunctionManager.
 */
public interface JavaDocumentFinder extends DocumentFinder, ExtensionsProvider {

	public XPathContext getXPathContext();

	/** The DTM of the document bound to the name, or null. */
	public DTM getDTM(String uri, String local);

	public DTM getDTM(Document dom);

	public int getTopNodeHandle();

	/** Sets the context that resolves namespace prefixes, returning the previous one. */
	public XPathContext setNamespaceContext(XPathContext nsCtx);

	/** The element whose id attribute is ref, or DTM.NULL. */
	public int lookupID(DTM document, String ref);

	default boolean functionAvailable(String ns, String funcName) {
		return FunctionManager.isFunctionAvailable(ns, funcName);
	}

	default boolean elementAvailable(String ns, String elemName) {
		return false;
	}

	default Object extFunction(String ns, String funcName, Vector argVec, Object methodKey)
			throws TransformerException {
		return FunctionManager.call(ns, funcName, argVec, this, getXPathContext(), false);
	}

	default Object extFunction(FuncExtFunction extFunction, Vector argVec) throws TransformerException {
		return FunctionManager.call(extFunction.getNamespace(), extFunction.getFunctionName(), argVec, this,
			getXPathContext(), false);
	}
}
