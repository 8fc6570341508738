/*
 * Immutable string-backed path bound to the store that creates derived paths. The parent and
 * append operations rebuild a string and ask the store to wrap it, so results carry that store's
 * Path type. Equality and hashing use the raw string only, so "/a" and "/a/" are different paths.
 * Canonicalization is unsupported and throws.
 */
package com.raldevik.util.persistence;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BasePath implements Path {

	private final String path;
	private final PersistenceStore store;

	public BasePath(String path, PersistenceStore store) {
		if (null == path) {
			throw new NullPointerException();
		}
		if (null == store) {
			throw new NullPointerException();
		}
		this.path = path;
		this.store = store;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.Path#isAbsolute()
	 */
	public boolean isAbsolute() {
		return path.startsWith(Path.root);
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.Path#getParentPath()
	 */
	public Path getParentPath() {
		// Example: "/a/b/c" gives elements a, b, c, with num 2, and builds "/a/b". "/a" gives "/",
		// and a single relative element gives "".
		String[] elements = getPathElements();
		StringBuffer sb = new StringBuffer();
		if (isAbsolute()) {
			sb.append(Path.root);
		}
		int num = elements.length - 1;
		// Separators go only between the kept elements, so the result never ends in a slash unless
		// it is the root.
		for (int i = 0; i < num; i++) {
			sb.append(elements[i]);
			if (i != num - 1) {
				sb.append(Path.root);
			}
		}
		return store.createPath(sb.toString());
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.Path#getPathElements()
	 */
	public String[] getPathElements() {
		// StringTokenizer skips empty tokens, so "//a/" yields just one element, "a".
		StringTokenizer st = new StringTokenizer(path, Path.separator);
		List l = new ArrayList();
		while (st.hasMoreTokens()) {
			l.add(st.nextToken());
		}
		return (String[]) (String[]) l.toArray(new String[l.size()]);
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.Path#getPathAsString()
	 */
	public String getPathAsString() {
		return path;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.Path#canonicalize()
	 */
	public String canonicalize() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.Path#append(com.raldevik.util.persistence.Path)
	 */
	public Path append(Path path) {
		// Adds a separator only when this path lacks a trailing one. Example: "/a" plus "b" and
		// "/a/" plus "b" both give "/a/b". The argument's string is appended as it is.
		StringBuffer sb = new StringBuffer();
		String myp = getPathAsString();
		sb.append(myp);
		if (!myp.endsWith(Path.separator)) {
			sb.append(Path.separator);
		}
		sb.append(path.getPathAsString());
		return store.createPath(sb.toString());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o instanceof BasePath) == false) {
			return false;
		}
		BasePath basePath = (BasePath) o;
		if (!path.equals(basePath.path)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result;
		result = path.hashCode();
		return result;
	}

}
