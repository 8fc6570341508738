package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xml.QName;
import java.util.Map;
import javax.xml.transform.TransformerException;
import org.apache.xpath.VariableStack;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XObject;

/**
 * Binds the $name variables of an XPath from a map of com.raldevik.util.xml.QName to values.
 */
public class GlobalVariableStack extends VariableStack {

	private final Map variables;

	GlobalVariableStack(Map variables) {
		this.variables = variables;
	}

	/** Makes the map the variables of the context. */
	public static void setGlobalVariablesMap(XPathContext ctx, Map variables) {
		ctx.setVarStack(new GlobalVariableStack(variables));
	}

	public XObject getVariableOrParam(XPathContext xctxt, org.apache.xml.utils.QName qname)
			throws TransformerException {
		String namespace = qname.getNamespaceURI();
		QName name = new QName((namespace == null || namespace.isEmpty()) ? null : namespace, qname.getLocalPart());
		if (!variables.containsKey(name))
			throw new TransformerException("Variable not bound: " + qname);
		return XObject.create(XPathObjectFactory.toForeignValue(variables.get(name)), xctxt);
	}
}
