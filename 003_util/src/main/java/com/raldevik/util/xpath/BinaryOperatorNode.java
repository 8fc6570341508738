/*
 * Represents a two-operand operator in an XPath expression tree, with the left operand kept as
 * child 0 and the right as child 1. Null operands are replaced by the shared unknown node through
 * getNode. Rendering, XML output, node collection and the map, constant and absolute checks all
 * recurse into both children. The precedences map gives each operator name the number that
 * appendSubexpression compares to decide where parentheses are needed.
 */
package com.raldevik.util.xpath;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A node representing a binary operator.
 */

public class BinaryOperatorNode
		extends ExpressionNode {
	public BinaryOperatorNode(int id) {
		super(id);
	}

	public BinaryOperatorNode(String name, ExpressionNode left, ExpressionNode right) {
		super(name);
		Node l = getNode(left);
		Node r = getNode(right);

		addChildNode(l, 0);
		addChildNode(r, 1);
	}

	/**
	 * Returns the precedence of this operator.
	 */
	public int getPrecedence() {
		// An operator name missing from precedences makes the map return null, so intValue throws
		// NullPointerException.
		return ((Integer) precedences.get(getName()))
				.intValue();
	}

	public void setLeft(ExpressionNode node) {
		addChildNode(getNode(node), 0);
	}

	public ExpressionNode getLeft() {
		return (ExpressionNode) getChildNodeAtPosition(0);
	}

	public void setRight(ExpressionNode node) {
		addChildNode(getNode(node), 1);
	}

	public ExpressionNode getRight() {
		return (ExpressionNode) getChildNodeAtPosition(1);
	}


	/**
	 * Appends the full name of this operator to a StringBuffer.
	 */
	protected void doGetFullName(StringBuffer sb) {
		appendSubexpression(sb, (ExpressionNode) getChildNodeAtPosition(0), false);
		sb.append(' ');
		sb.append(getName());
		sb.append(' ');
		// The right operand passes true, so a right child of equal precedence gets parentheses:
		// with both minus signs at 70, a - (b - c) keeps its parentheses, while the left-nested (a
		// - b) - c prints as a - b - c.
		appendSubexpression(sb, (ExpressionNode) getChildNodeAtPosition(1), true);
	}


	/**
	 * Appends this operator, and all its children, as an XML representation.
	 */
	public void appendAsXML(com.raldevik.util.xml.XMLCreator xml) {
		appendInitialXML(xml);
		((ExpressionNode) getChildNodeAtPosition(0)).appendAsXML(xml);
		((ExpressionNode) getChildNodeAtPosition(1)).appendAsXML(xml);
		appendFinalXML(xml);
	}


	/**
	 * Appends the nodes found in this operator to a set.
	 */
	protected void doAppendNodes(Set s) {
		((ExpressionNode) getChildNodeAtPosition(0)).appendNodes(s);
		((ExpressionNode) getChildNodeAtPosition(1)).appendNodes(s);

		// The operator adds itself besides its operands' nodes, so the set covers the whole
		// subtree.
		s.add(this);
	}

	/**
	 * Higher numbers bind tighter: union 100, multiplicative 80, additive 70, relational 60,
	 * equality 50, and 40, or 30.
	 */
	public static Map precedences = new HashMap();

	static {
		Integer P_UNION    = new Integer(100);
		Integer P_MULT     = new Integer(80);
		Integer P_ADD      = new Integer(70);
		Integer P_RELATION = new Integer(60);
		Integer P_EQUAL    = new Integer(50);
		Integer P_AND      = new Integer(40);
		Integer P_OR       = new Integer(30);

		precedences.put("|",  P_UNION);
		precedences.put("or",  P_OR);
		precedences.put("and", P_AND);
		precedences.put("!=", P_EQUAL);
		precedences.put("=",  P_EQUAL);
		precedences.put("<",  P_RELATION);
		precedences.put("<=", P_RELATION);
		precedences.put(">",  P_RELATION);
		precedences.put(">=", P_RELATION);
		precedences.put("+",  P_ADD);
		precedences.put("-",  P_ADD);
		precedences.put("*",  P_MULT);
		precedences.put("div", P_MULT);
		precedences.put("mod", P_MULT);
		precedences.put("quo", P_MULT);
	}

	/**
	 * Each of these three checks holds only when it holds for both operands.
	 */
	public boolean isOKOnMap() {
		return  ((ExpressionNode) getChildNodeAtPosition(0)).isOKOnMap() &&
						((ExpressionNode) getChildNodeAtPosition(1)).isOKOnMap();
	}

	public boolean isConstant() {
		return  ((ExpressionNode) getChildNodeAtPosition(0)).isConstant() &&
						((ExpressionNode) getChildNodeAtPosition(1)).isConstant();
	}

	public boolean isAbsolute() {
		return  ((ExpressionNode) getChildNodeAtPosition(0)).isAbsolute() &&
						((ExpressionNode) getChildNodeAtPosition(1)).isAbsolute();
	}
}
