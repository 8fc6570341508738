/*
 * Slash-separated address into a persistence store. A path that begins with root is absolute.
 */
package com.raldevik.util.persistence;

public interface Path {

	public static final String root = "/";
	public static final String separator = "/";

	public boolean isAbsolute();

	public Path getParentPath();

	public String[] getPathElements();

	public String getPathAsString();

	public String canonicalize();

	public Path append(Path path);

}
