package com.raldevik.util.xmlaccess.intrinsics;

/**
 * A name that compares equal to another on its namespace and local name.
 */
public interface QNameComparable {

	public boolean isQNameEqual(String namespace, String localname);
}
