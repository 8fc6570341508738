package com.raldevik.util.xpath;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base class for Expression Nodes.
 */

public abstract class ExpressionNode
		extends SimpleNode
		implements Precedences {

	/**
	 * An empty node returned in place of a missing node or an out-of-range
	 * predicate.
	 */
	protected static ExpressionNode unknownNode = new UnknownNode();

	/**
	 * The index to the start of the predicate information (-1 if no predicate)
	 */
	protected int firstPredicateNodeAt = -1;

	/**
	 * The index to the end of the predicate information (-1 if no predicate)
	 */
	protected int lastPredicateNodeAt = -1;

	/**
	 * String beginning predicates
	 */
	public final static String PREDICATE_PREFIX = "[";

	/**
	 * String ending predicates
	 */
	public final static String PREDICATE_SUFFIX = "]";

	/**
	 * Whether this expression is always written in parentheses
	 */
	private boolean parensAlways;

	/**
	 * nameWasSet runs from every constructor. A subclass override runs before the subclass's own
	 * field initialisers, so it must not rely on them.
	 */
	protected ExpressionNode(int id) {
		super(id);
		nameWasSet();
	}

	protected ExpressionNode(String name) {
		super(name);
		nameWasSet();
	}

	protected ExpressionNode(int id, String name) {
		super(id, name);
		nameWasSet();
	}

	/**
	 * Appends the full name of this object to a StringBuffer.
	 */
	protected abstract void doGetFullName(StringBuffer sb);

	public int getFirstPredicateNodeAt() {
		return(firstPredicateNodeAt);
	}
	public void setFirstPredicateNodeAt(int at) {
		firstPredicateNodeAt = at;
	}

	public int getLastPredicateNodeAt() {
		return(lastPredicateNodeAt);
	}
	public void setLastPredicateNodeAt(int at) {
		lastPredicateNodeAt = at;
	}
	/**
	 * Gets the full name of this operator
	 */
	public final String getFullName() {
		StringBuffer sb = new StringBuffer();
		// Parentheses enclose the expression but not its predicates, giving "(a | b)[1]".
		if (parensAlways) {
			sb.append('(');
		}
		doGetFullName(sb);
		if (parensAlways) {
			sb.append(')');
		}
		// Predicates are the children from firstPredicateNodeAt through lastPredicateNodeAt
		// inclusive, placed after the node's own children.
		if (firstPredicateNodeAt > -1) {
			for(int i=firstPredicateNodeAt; i<=lastPredicateNodeAt; i++) {
				sb.append(PREDICATE_PREFIX);
				Node n = getChildNodeAtPosition(i);
				ExpressionNode expressionNode = (ExpressionNode) n;
				sb.append(expressionNode.getFullName());
				sb.append(PREDICATE_SUFFIX);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string.
	 */
	public String toString() {
		// The text form comes from getFullName, not toString.
		return "";
	}

	/**
	 * Sets whether this expression is always written in parentheses.
	 */
	void setParensAlways(boolean is) {
		parensAlways = is;
	}

	/**
	 * Returns the precedence of this object.
	 */
	public abstract int getPrecedence();

	/**
	 * Indicates whether this object OK on map.
	 */
	public abstract boolean isOKOnMap();

	/**
	 * Indicates whether this object is a constant.
	 */
	public abstract boolean isConstant();

	/**
	 * Indicates whether this object is absolute.  Absolute means it can exist
	 * absolutely without a context node.
	 */
	public abstract boolean isAbsolute();

	/**
	 * Appends the XML format of this object to an XML Creator.
	 */
	public abstract void appendAsXML(com.raldevik.util.xml.XMLCreator xml);

	/**
	 * Returns the node passed in, or unknownNode if it is null.
	 */
	public static ExpressionNode getNode(ExpressionNode node) {
		return(node == null ? unknownNode : node);
	}


	/**
	 * The first part of the XML rep for all paths starts the same.
	 * Override the appendFinalXML below to cap these ExpressionNodes paths
	 */
	protected void appendInitialXML(com.raldevik.util.xml.XMLCreator xml) {
		String classname = getClass().getName();
		// The element is named by the simple class name;
		// com.raldevik.util.xpath.BinaryOperatorNode gives BinaryOperatorNode. Without a '.',
		// lastIndexOf gives -1 and the whole name is kept.
		classname = classname.substring(1 + classname.lastIndexOf('.'));

		xml.beginElement(classname);
		xml.writeText(getName());
	}

	// the opposite pair to appendInitialXML
	protected void appendFinalXML(com.raldevik.util.xml.XMLCreator creator) {
		// Predicates are written inside this node's element after its own content, so each
		// appendInitialXML needs this closing call.
		if (firstPredicateNodeAt != -1) {
			for(int i=firstPredicateNodeAt; i<=lastPredicateNodeAt; i++)
				((ExpressionNode) getChildNodeAtPosition(i)).appendAsXML(creator);
		}

		creator.endElement();
	}

	/**
	 * Appends the full name for a subexpression.
	 */
	protected void appendSubexpression(StringBuffer sb, ExpressionNode sub, boolean noPrecedenceCheck) {
		int mine = getPrecedence();
		int hers = sub.getPrecedence();
		// Parenthesise a subexpression that binds looser, or one that binds equally tight on the
		// right side. Never parenthesise one that writes its own parentheses, which would double
		// them. Under "*" (80), a "+" (70) child prints as (a + b).
		boolean    protect = !sub.parensAlways &&
		                             ((mine > hers)
		                              || (mine == hers && noPrecedenceCheck));

		if (protect) sb.append('(');
		sb.append(sub.getFullName());
		if (protect) sb.append(')');
	}

	/**
	 * Appends the full name of a subexpression, in parentheses when needed.
	 */
	protected void appendSubexpression(StringBuffer sb, ExpressionNode sub) {
		appendSubexpression(sb, sub, false);
	}


	/**
	 * Appends the nodes underneath this object to a set.
	 */
	protected abstract void doAppendNodes(Set s);

	
	/**
	 * Appends the nodes underneath this object -The Set holding the nodes.
	 */
	protected void appendNodes(Set s) {
	    // first add all my nodes
		doAppendNodes(s);
	    // then process all my EN kids, predicateNodes
	    if (firstPredicateNodeAt != -1) {
	      for(int i=firstPredicateNodeAt; i<=lastPredicateNodeAt; i++) {
  	        ((ExpressionNode) getChildNodeAtPosition(i)).appendNodes(s);
	      }
	    }
	}

	/**
	 * Gets the PREFIX of this node. null by default
	 */
	public String getPrefix() {
		return(null);
	}

	/**
	 * Gets the DOCUMENT of this node. null by default
	 */
	public String getDocument() {
		return(null);
	}

	/**
	 * Returns a new set of all nodes underneath this object.
	 */
	public final Set getChildren() {
		// A HashSet, so a node reached twice is kept once.
		Set children = new HashSet();
		appendNodes(children);
		return(children);
	}

	/**
	 * as default, find all prefixes currently in play
	 */
	public Set getAllPrefixes() {
		Set        prefixes = new HashSet();
	    String  prefix;
		Iterator  children = getChildren().iterator();

	    while(children.hasNext()) {
	      prefix = ((ExpressionNode) children.next()).getPrefix();
	      if (prefix != null) {
	        prefixes.add(prefix);
	      }
	    }
		return(prefixes);
	}

	
	/**
	 * as default, find all document names currently in play
	 */
	public Set getAllDocNames() {
		// Collects the non-null getDocument results of all nodes underneath.
		Set        prefixes = new HashSet();
		String  prefix;
		Iterator children = getChildren().iterator();

		while(children.hasNext()) {
			prefix = ((ExpressionNode) children.next()).getDocument();
			if (prefix != null) {
				prefixes.add(prefix);
			}
		}
		return(prefixes);
	}


	/**
	 * By default, retrieves the ith predicate or a variation on unknownNode.
	 */
	public ExpressionNode getPredicate(int i) {
		// i counts from 0. With predicates at 4..6, i = 3 returns the shared unknownNode rather
		// than failing.
		return((firstPredicateNodeAt==-1 || lastPredicateNodeAt - firstPredicateNodeAt < i) ?
	           getNode(null) :
	           (ExpressionNode) getChildNodeAtPosition(firstPredicateNodeAt + i));
	}

	/**
	 * By default, sets the ith predicate to the node passed in, if that
	 * predicate exists.
	 */
	public void setPredicate(int i, ExpressionNode node) {
		// An index outside the predicate range is ignored silently.
		if ((firstPredicateNodeAt!=-1 && (lastPredicateNodeAt - firstPredicateNodeAt >= i))) {
			addChildNode(node, firstPredicateNodeAt + i);
		}
	}

	/**
	 * gets all the predicate nodes, or null if there are none
	 */
	public ExpressionNode[] getAllPredicates() {
		ExpressionNode [] predicates = null;
		if (firstPredicateNodeAt != -1) {
			int size  = getNumberOfPredicates();
			predicates = new ExpressionNode[size];
			for(int i=firstPredicateNodeAt; i<=lastPredicateNodeAt; i++) {
				predicates[i - firstPredicateNodeAt] = (ExpressionNode) getChildNodeAtPosition(i);
			}
		}
		return(predicates);
	}

	public int getNumberOfPredicates() {
		int result = 0;
		if (firstPredicateNodeAt != -1) {
			// Both branches give last - first + 1, so predicates at 4..6 count 3. An empty
			// setPredicates array leaves last one below first, which counts 0.
			if (lastPredicateNodeAt == firstPredicateNodeAt) {
				result = 1;
			} else {
				result = lastPredicateNodeAt - firstPredicateNodeAt + 1;
			}
		}
		return(result);
	}

	/**
	 * sets all the predicate nodes (and reserved space)
	 */
	public void setPredicates(ExpressionNode[] predicates) {
		// null keeps the current predicates. New predicates go after the current last child: with
		// 2 children, 3 predicates occupy 2..4.
		if (predicates == null)
			return;
		int lastRealIndex = numberOfChildNodes() - 1;
		int size = predicates.length;
		firstPredicateNodeAt = (lastRealIndex + 1);
		lastPredicateNodeAt = (lastRealIndex + size);
		for(int i=firstPredicateNodeAt; i<=lastPredicateNodeAt; i++) {
			ExpressionNode pred = predicates[i - firstPredicateNodeAt];
			addChildNode(pred, i);
		}
	}

	/**
	 * Hook for subclasses, called from every constructor; empty here.
	 */
	public void nameWasSet() {
	}
}
