/*
 * Wraps Xalan XObjects as XPathObjects through the nested Value class, and unwraps them again with
 * getXObject. Sequence is an XObject whose value is a List of XPathObjects, and it converts to a
 * string or a number through its first item. Value maps Xalan's classes onto the interface's type
 * codes: the boolean, number and string classes keep their codes, a Sequence gives 11, and any
 * other class counts as a node-set, 10.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.transform.TransformerException;
import org.apache.xml.dtm.DTM;
import org.apache.xml.dtm.DTMIterator;
import org.apache.xml.dtm.ref.DTMNodeIterator;
import org.apache.xml.utils.WrappedRuntimeException;
import org.apache.xpath.objects.XBoolean;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XNumber;
import org.apache.xpath.objects.XObject;
import org.apache.xpath.objects.XString;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Makes XPathObjects, each of which wraps the Xalan XObject that the engine works with.
 */
public final class XPathObjectFactory {

	/**
	 * Indexed by type codes 1 to 3; index 0 is unused.
	 */
	private static final String[] TYPE_NAMES = { null, "boolean", "number", "string" };

	private XPathObjectFactory() {
	}

	public static XPathObject create(String value) {
		return new Value(new XString(value));
	}

	public static XPathObject create(double value) {
		return new Value(new XNumber(value));
	}

	public static XPathObject create(boolean value) {
		return new Value(value ? XBoolean.S_TRUE : XBoolean.S_FALSE);
	}

	/** A sequence of the given XPathObjects. */
	public static XPathObject create(List items) {
		return new Value(new Sequence(items));
	}

	public static XPathObject create(XObject value) {
		return (value == null) ? null : new Value(value);
	}

	public static XObject getXObject(XPathObject value) {
		// Works only for values made by this factory, since it casts to Value.
		return (value == null) ? null : ((Value) value).object;
	}

	/**
	 * The form in which a value can enter another XPath context: a node-set as its DOM node list,
	 * another XPathObject as its XObject; anything else is returned as it is.
	 */
	public static Object toForeignValue(Object value) throws TransformerException {
		if (!(value instanceof XPathObject))
			return value;
		XObject object = getXObject((XPathObject) value);
		// A node-set leaves as a DOM node list and any other value as its XObject.
		return (object.getType() == XObject.CLASS_NODESET) ? object.nodelist() : object;
	}

	/** A sequence: its value is the List of its items. */
	static final class Sequence extends XObject {

		Sequence(List items) {
			super(items);
		}

		private XObject first() {
			List items = (List) object();
			// The items must be Values, as getXObject casts them.
			return items.isEmpty() ? null : getXObject((XPathObject) items.get(0));
		}

		public String str() {
			XObject first = first();
			return (first == null) ? "" : first.str();
		}

		public double num() throws TransformerException {
			XObject first = first();
			return (first == null) ? Double.NaN : first.num();
		}

		public boolean bool() {
			// This tests whether the list is empty, not the first item, so a sequence holding only
			// false is true.
			return !((List) object()).isEmpty();
		}
	}

	static final class Value implements XPathObject {

		final XObject object;

		Value(XObject object) {
			this.object = object;
		}

		public int getTypeCode() {
			switch (object.getType()) {
			case XObject.CLASS_BOOLEAN:
			case XObject.CLASS_NUMBER:
			case XObject.CLASS_STRING:
				return object.getType();
			case XObject.CLASS_UNKNOWN:
				// A CLASS_UNKNOWN object that is not a Sequence is reported as a string.
				return (object instanceof Sequence) ? 11 : 3;
			default:
				return 10;
			}
		}

		public String getTypeName() {
			int code = getTypeCode();
			return (code <= 3) ? TYPE_NAMES[code] : (code == 10) ? "node-set" : "sequence";
		}

		public String asString() {
			return object.str();
		}

		public double asNumber() {
			try {
				return object.num();
			} catch (TransformerException e) {
				// XObject.num declares TransformerException, but asNumber throws no checked
				// exception, so the exception is wrapped unchecked.
				throw new WrappedRuntimeException(e);
			}
		}

		public boolean asBoolean() throws TransformerException {
			return object.bool();
		}

		public NodeIterator asNodeSet() throws TransformerException {
			return new DTMNodeIterator(nodes());
		}

		public List asSequence() throws TransformerException {
			switch (getTypeCode()) {
			case 11:
				return (List) object.object();
			case 10:
				List items = new ArrayList();
				DTMIterator nodes = nodes();
				for (int node; (node = nodes.nextNode()) != DTM.NULL;)
					items.add(new Value(new XNodeSet(node, nodes.getDTMManager())));
				return items;
			default:
				return Collections.singletonList(this);
			}
		}

		private DTMIterator nodes() throws TransformerException {
			try {
				// Each call gets a fresh iterator starting at the first node, so repeated reads do
				// not depend on one another.
				return object.iter().cloneWithReset();
			} catch (CloneNotSupportedException e) {
				throw new TransformerException(e);
			}
		}

		public String toString() {
			return asString();
		}
	}
}
