package com.raldevik.util.xmlaccess.xpdc;

/**
 * One element step of an XPath destination: its name, prefix, namespace and position.
 * Positions count from 1, which is also the position of a step without a predicate.
 */
public class Step {

	private String name;
	private String prefix;
	private String namespace;
	private int position = 1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
