/*
 * Fixed set of store capabilities. The private constructor allows only READ, WRITE and DELETE, and
 * equality compares their names, so stores can list and test capabilities by value.
 */
package com.raldevik.util.persistence;

public final class Capability {

	public static final Capability READ =new Capability("READ");
	public static final Capability WRITE =new Capability("WRITE");
	public static final Capability DELETE =new Capability("DELETE");

	private final String cap;

	private Capability(String cap) {
		this.cap = cap;
	}

	public String getCapabilityAsString() {
		return cap;
	}

	public String toString() {
		return cap;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o instanceof Capability) == false) {
			return false;
		}
		Capability capability = (Capability) o;
		if (!cap.equals(capability.cap)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		int result;
		result = cap.hashCode();
		return result;
	}

}
