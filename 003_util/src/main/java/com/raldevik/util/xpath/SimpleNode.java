package com.raldevik.util.xpath;

import com.raldevik.util.xmlaccess.parser.Token;

/**
 * The base of the XPath syntax tree nodes: JJTree's node members, the names the node classes use
 * for them, and the token information that the parser records for each node.
 */
public class SimpleNode implements Node {

	protected Node parent;

	protected Node[] children;

	protected int id;

	protected String name;

	/** The image of the last token read when the node closed. */
	private String stringImage;

	private Token previousToken;

	private Token nextToken;

	/** The token before the node, quoted as in tokenImage; null at the start of the input. */
	private String previousTokenImage;

	/** The token after the node, quoted as in tokenImage; null at the end of the input. */
	private String nextTokenImage;

	public SimpleNode(int id) {
		this.id = id;
		this.name = "";
	}

	public SimpleNode(String name) {
		this(-1, name);
	}

	public SimpleNode(int id, String name) {
		this.id = id;
		this.name = name;
		this.stringImage = name;
	}

	public void jjtOpen() {
	}

	public void jjtClose() {
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	/** Sets child i, growing the children to i + 1 when they are fewer. */
	public void jjtAddChild(Node n, int i) {
		if (children == null || i >= children.length) {
			Node[] grown = new Node[i + 1];
			if (children != null)
				System.arraycopy(children, 0, grown, 0, children.length);
			children = grown;
		}
		children[i] = n;
	}

	public Node jjtGetChild(int i) {
		return children[i];
	}

	public int jjtGetNumChildren() {
		return (children == null) ? 0 : children.length;
	}

	public int getIdentifier() {
		return id;
	}

	public Node getChildNodeAtPosition(int i) {
		return jjtGetChild(i);
	}

	public int numberOfChildNodes() {
		return jjtGetNumChildren();
	}

	public void addChildNode(Node n, int i) {
		jjtAddChild(n, i);
	}

	public void addChildNode(Node n) {
		jjtAddChild(n, jjtGetNumChildren());
	}

	/** Replaces all children by a copy of nodes. */
	public void setChildNodes(Node[] nodes) {
		children = new Node[nodes.length];
		System.arraycopy(nodes, 0, children, 0, nodes.length);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStringImage() {
		return stringImage;
	}

	public void setStringImage(String stringImage) {
		this.stringImage = stringImage;
	}

	public Token getPreviousToken() {
		return previousToken;
	}

	public void setPreviousToken(Token previousToken) {
		this.previousToken = previousToken;
	}

	public Token getNextToken() {
		return nextToken;
	}

	public void setNextToken(Token nextToken) {
		this.nextToken = nextToken;
	}

	public String getPreviousTokenImage() {
		return previousTokenImage;
	}

	public void setPreviousTokenImage(String previousTokenImage) {
		this.previousTokenImage = previousTokenImage;
	}

	public String getNextTokenImage() {
		return nextTokenImage;
	}

	public void setNextTokenImage(String nextTokenImage) {
		this.nextTokenImage = nextTokenImage;
	}
}
