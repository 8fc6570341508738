package com.raldevik.util.xmlaccess.intrinsics;

/**
 * The context in which XPath functions run: it resolves namespace prefixes, and, as a
 * JavaDocumentFinder, document names and node handles.
 */
public interface DocumentFinder {

	/** The namespace bound to prefix, or null. */
	public String getNamespaceForPrefix(String prefix);
}
