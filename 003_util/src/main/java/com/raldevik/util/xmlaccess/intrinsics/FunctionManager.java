package com.raldevik.util.xmlaccess.intrinsics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import javax.xml.transform.TransformerException;
import org.apache.xalan.extensions.ExpressionContext;
import org.apache.xalan.extensions.ExtensionHandler;
import org.apache.xalan.extensions.ExtensionNamespaceSupport;
import org.apache.xalan.templates.ElemTemplateElement;
import org.apache.xalan.templates.Stylesheet;
import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xpath.XPathContext;
import org.apache.xpath.functions.FuncExtFunction;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;

/**
 * The registry of the XPath functions, keyed by namespace and name. XPath expressions reach them
 * through their JavaDocumentFinder, stylesheets through the Handler that setDocumentFinder
 * installs for each namespace that has functions.
 */
public final class FunctionManager {

	/** "{uri}name" to the executor and descriptor. */
	private static final Map functions = new HashMap();

	/** The document finder of each XSLT context. */
	private static final Map finders = Collections.synchronizedMap(new WeakHashMap());

	static {
		IntrinsicAxes.install();
	}

	private FunctionManager() {
	}

	/** Installs a function; a later one with the same namespace and name replaces it. */
	public static synchronized void installFunction(FunctionExecutor executor, FunctionDescriptor descriptor) {
		functions.put(key(descriptor.getURI(), descriptor.getName()), new Object[] { executor, descriptor });
	}

	static synchronized boolean isFunctionAvailable(String uri, String name) {
		return functions.containsKey(key(uri, name));
	}

	private static synchronized boolean hasFunctions(String uri) {
		String prefix = key(uri, "");
		for (Object key : functions.keySet())
			if (((String) key).startsWith(prefix))
				return true;
		return false;
	}

	private static String key(String uri, String name) {
		return "{" + ((uri == null) ? "" : uri) + "}" + name;
	}

	/**
	 * Calls a function with Xalan's arguments, returning an XObject, or, for a stylesheet
	 * (foreign), the value in a form that its context takes in.
	 */
	static Object call(String uri, String name, Vector args, DocumentFinder finder, XPathContext xctxt, boolean foreign)
			throws TransformerException {
		Object[] function;
		synchronized (FunctionManager.class) {
			function = (Object[]) functions.get(key(uri, name));
		}
		if (function == null)
			throw new TransformerException("Unknown function {" + uri + "}" + name);
		FunctionDescriptor descriptor = (FunctionDescriptor) function[1];
		XPathObject[] argv;
		if (args.isEmpty() && descriptor.currentNodeIsDefaultArg()) {
			argv = new XPathObject[] { XPathObjectFactory.create(new XNodeSet(xctxt.getCurrentNode(), xctxt.getDTMManager())) };
		} else {
			argv = new XPathObject[args.size()];
			for (int i = 0; i < argv.length; i++)
				argv[i] = XPathObjectFactory.create(XObject.create(args.get(i), xctxt));
		}
		if (argv.length < descriptor.getMinArgs() || argv.length > descriptor.getMaxArgs())
			throw new TransformerException("Function {" + uri + "}" + name + " takes " + descriptor.getMinArgs()
				+ " to " + descriptor.getMaxArgs() + " arguments, not " + argv.length);
		XPathObject result = ((FunctionExecutor) function[0]).execute(argv, finder);
		return foreign ? XPathObjectFactory.toForeignValue(result) : XPathObjectFactory.getXObject(result);
	}

	/**
	 * Makes finder the document finder of the XSLT context ctx, and has its stylesheet call the
	 * installed functions through a Handler.
	 */
	public static void setDocumentFinder(XPathContext ctx, DocumentFinder finder) {
		finders.put(ctx, finder);
		if (!(ctx.getOwnerObject() instanceof TransformerImpl))
			return;
		Vector extensions = ((TransformerImpl) ctx.getOwnerObject()).getStylesheet().getExtensions();
		for (int i = 0; extensions != null && i < extensions.size(); i++) {
			String uri = ((ExtensionNamespaceSupport) extensions.get(i)).getNamespace();
			if (hasFunctions(uri))
				extensions.set(i, new ExtensionNamespaceSupport(uri, Handler.class.getName(), new Object[] { uri }));
		}
	}

	/** The extension handler of a stylesheet for a namespace that has installed functions. */
	public static class Handler extends ExtensionHandler {

		public Handler(String uri) {
			super(uri, "java");
		}

		public boolean isFunctionAvailable(String function) {
			return FunctionManager.isFunctionAvailable(m_namespaceUri, function);
		}

		public boolean isElementAvailable(String element) {
			return false;
		}

		public Object callFunction(String funcName, Vector args, Object methodKey, ExpressionContext exprContext)
				throws TransformerException {
			XPathContext xctxt = exprContext.getXPathContext();
			return call(m_namespaceUri, funcName, args, (DocumentFinder) finders.get(xctxt), xctxt, true);
		}

		public Object callFunction(FuncExtFunction extFunction, Vector args, ExpressionContext exprContext)
				throws TransformerException {
			return callFunction(extFunction.getFunctionName(), args, null, exprContext);
		}

		public void processElement(String localPart, ElemTemplateElement element, TransformerImpl transformer,
				Stylesheet stylesheetTree, Object methodKey) throws TransformerException {
			throw new TransformerException("No extension element {" + m_namespaceUri + "}" + localPart);
		}
	}
}
