package com.raldevik.util.xmlaccess.intrinsics;

/**
 * A node that resolves namespace prefixes itself: "" for the default namespace, null when the
 * prefix is unbound.
 */
public interface DirectNamespaceLookup {

	public String getNSForPrefix(String prefix);
}
