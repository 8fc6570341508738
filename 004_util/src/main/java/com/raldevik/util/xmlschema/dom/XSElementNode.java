/*
 * Wraps a DOM element with XML Schema information. Each node picks a schema by the element's
 * namespace, builds the namespace prefixes in scope, then resolves an element declaration and a
 * type. The static factories build the root wrapper from a document, optionally narrowed by an
 * XPath expression. Child and sibling accessors build fresh wrappers that share the schema map and
 * point at the parent wrapper, so a child can look up its declaration inside the parent's complex
 * type. The namespace map must be filled before schema resolution runs, because xsi:type prefixes
 * are resolved through it.
 */
package com.raldevik.util.xmlschema.dom;

import com.raldevik.util.soap.SOAPDom;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.utils.XMLUtils;
import com.raldevik.util.xmlschema.XSComplexType;
import com.raldevik.util.xmlschema.XSElementDeclaration;
import com.raldevik.util.xmlschema.XSGroup;
import com.raldevik.util.xmlschema.XSParticle;
import com.raldevik.util.xmlschema.XSSchema;
import com.raldevik.util.xmlschema.XSSchemaFactory;
import com.raldevik.util.xmlschema.XSSimpleType;
import com.raldevik.util.xmlschema.XSSimpleTypeContent;
import com.raldevik.util.xmlschema.XSSimpleTypeContentList;
import com.raldevik.util.xmlschema.XSSimpleTypeContentRestriction;
import com.raldevik.util.xmlschema.XSSimpleTypeContentUnion;
import com.raldevik.util.xmlschema.XSType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XSElementNode extends XSInstanceNode
{
	public static XSElementNode getDocumentElementNode(Map schemaMap, Document doc, XPathExpression xpe) throws TransformerException
	{
		// Adapts the plain DOM document into a DocumentInstance and delegates to the
		// DocumentInstance overload.
		return getDocumentElementNode(schemaMap,DocumentInstanceFactory.create(doc,false),xpe);
	}

	public static XSElementNode getDocumentElementNode(XSSchema schema, Document doc, XPathExpression xpe) throws TransformerException
	{
		return getDocumentElementNode(schema,DocumentInstanceFactory.create(doc,false),xpe);
	}

	public static XSElementNode getDocumentElementNode(XSSchema schema, DocumentInstance di, XPathExpression xpe) throws TransformerException
	{
		// A single schema is keyed by its target namespace; the constructor also falls back to the
		// only entry of a one-schema map, so elements in other namespaces still use this schema.
		Map schemaMap = new HashMap();
		schemaMap.put(schema.getTargetNamespace(),schema);
		return getDocumentElementNode(schemaMap,di,xpe);
	}

	/**
	 * Starts at the document element, or at the first node the expression selects relative to it.
	 * That node is cast, so it must be an element. Returns null when the expression matches
	 * nothing; the result never has a parent wrapper.
	 */
	public static XSElementNode getDocumentElementNode(Map schemaMap, DocumentInstance di, XPathExpression xpe) throws TransformerException
	{
		Element rootToUse = di.getDOM().getDocumentElement();
		if (xpe != null)
		{
			rootToUse = (Element)di.evaluate(xpe,rootToUse).asNodeSet().nextNode();
			if (rootToUse == null)
			{
				return null;
			}
		}
		
		return new XSElementNode(schemaMap,null,rootToUse);
	}

	private XSElementNode _parent = null;
	private XSSchema _schema = null;
	private XSElementDeclaration _decl = null;
	/**
	 * Resolved type, either from xsi:type or from the declaration; null when neither gives one.
	 */
	private XSType _type = null;
	/**
	 * True only when _type came from the element declaration rather than from an xsi:type
	 * attribute.
	 */
	private boolean _typeFromDecl = false;
	/**
	 * Prefix-to-namespace bindings in scope at this element, including those inherited from
	 * ancestors.
	 */
	private XSNamespaceMap _namespaces = null;

	public XSElementNode(Map schemaMap, XSElementNode parent, Element element)
	{
		super(schemaMap,element);
		_parent = parent;
		// Schema choice: the schema for the element's own namespace, else the only schema when the
		// map holds exactly one, else the factory default. _schema may still end up null, which
		// findType and findElementDeclaration handle.
		_schema = (XSSchema)schemaMap.get(element.getNamespaceURI());
		if (_schema == null)
		{
			if (schemaMap.size() == 1)
			{
				_schema = (XSSchema)schemaMap.values().iterator().next();
			}
			else
			{
				_schema = XSSchemaFactory.getDefault();
			}
		}
		if (_parent != null)
		{
			// Child wrappers start from the parent's bindings, so prefixes declared higher up stay
			// resolvable.
			_namespaces = new XSNamespaceMap(parent._namespaces);
		}
		else
		{
			_namespaces = new XSNamespaceMap();
			// For a root under an unqualified elementFormDefault, the schema's target namespace
			// becomes the default namespace before any xmlns attributes are read.
			if ((_schema != null) && (_schema.getElementFormDefault().equals("unqualified")))
			{
				_namespaces.addDefault(_schema.getTargetNamespace());
			}
			// The current element is the root element (no parent), but there may have been
			// namespace declarations on its ancestors that need to be picked up.
			List ancestors = new ArrayList();
			Node pNode = element.getParentNode();
			while ((pNode != null) && (pNode.getNodeType() == Node.ELEMENT_NODE))
			{
				ancestors.add(pNode);
				pNode = pNode.getParentNode();
			}
			// Ancestors were gathered innermost first; reversing applies their declarations from
			// the outermost inward, so nearer declarations are applied last.
			Collections.reverse(ancestors);
			for (Iterator it = ancestors.iterator(); it.hasNext();)
			{
				Element p = (Element)it.next();
				populateNamespaces(_namespaces,p);
			}
		}
		// Must run before resolveSchemaInfo, since getActualTypeName resolves the xsi:type prefix
		// through _namespaces.
		populateNamespaces(_namespaces,element);
		resolveSchemaInfo();
	}
	
	/**
	 * A plain xmlns attribute sets the default namespace, and xmlns:p binds prefix p (the name
	 * after its first six characters). For example, xmlns:tns="urn:a" binds tns to urn:a.
	 */
	private void populateNamespaces(XSNamespaceMap namespaces, Element element)
	{
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr)attrs.item(i);
			String attrName = attr.getName();
			if (attrName.equals("xmlns"))
			{
				_namespaces.addDefault(attr.getValue());
			}
			if (attrName.startsWith("xmlns:"))
			{
				_namespaces.add(attrName.substring(6),attr.getValue());
			}
		}
	}
	
	@Override
	public String getXPathExpression(XPathExpressionOptions options)
	{
		// Walks upward, inserting each node at the front of the list so it ends up ordered root
		// first. With isUseEntireDocument the walk continues past the root wrapper through plain
		// DOM parents. Otherwise it stops at the root wrapper. The owning Document itself is never
		// added.
		List ancestors = new LinkedList();
		Object node = this;
		while (node != null)
		{
			ancestors.add(0,node);
			if (node instanceof XSElementNode)
			{
				XSElementNode xsNode = (XSElementNode)node;
				XSElementNode parent = xsNode.getParentNode();
				if (options.isUseEntireDocument())
				{
					if (parent != null)
					{
						node = parent;
					}
					else
					{
						node = xsNode.getElement().getParentNode();
					}
				}
				else
				{
					node = parent;
				}
			}
			else if (node instanceof Element)
			{
				Element eNode = (Element)node;
				node = eNode.getParentNode();
			}
			else
			{
				break;
			}
			if (node instanceof Document)
			{
				break;
			}
		}
		
		StringBuffer xpe = new StringBuffer();
		for (Iterator it = ancestors.iterator(); it.hasNext();)
		{
			Object node1 = it.next();
			Element nodeEl = null;
			xpe.append('/');
			if (node1 instanceof XSElementNode)
			{
				XSElementNode xsNode = (XSElementNode)node1;
				nodeEl = xsNode.getElement();
			}
			else if (node1 instanceof Element)
			{
				nodeEl = (Element)node1;
			}
			String nodeName = nodeEl.getNodeName();
			
			if (options.isSoapEncodingSupported())
			{
				if (isSoapIdHrefPossible(nodeEl))
				{
					xpe.append('^');
				}
			}
			
			if (isArbitraryNode(node1))
			{
				xpe.append('*');
			}
			else
			{
				xpe.append(nodeName);
			}
		}
		return xpe.toString();
	}

	/**
	 * Returns false for the SOAP Envelope, Body and Fault elements and for direct children of
	 * Body. getSoapDom returning non-null is how a SOAP namespace is recognized. Every other
	 * element, including all elements of non-SOAP documents, returns true.
	 */
	private boolean isSoapIdHrefPossible(Element el)
	{
		String ns = el.getNamespaceURI();
		String ln = el.getLocalName();
		if (SOAPDom.getSoapDom(ns) != null)
		{
			if (("Envelope".equals(ln)) || ("Body".equals(ln)) || ("Fault".equals(ln)))
			{
				return false;
			}
		}
		Node parent = el.getParentNode();
		if (parent != null)
		{
			String pns = parent.getNamespaceURI();
			String pln = parent.getLocalName();
			if ((SOAPDom.getSoapDom(pns) != null) && ("Body".equals(pln)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * For a wrapper, the parent's resolved type must be a named complex type without simple
	 * content whose local name starts with ArrayOf. Anonymous types give false. For a plain DOM
	 * element there is no type information, so the parent element's own local name is tested
	 * instead.
	 */
	private boolean isArbitraryNode(Object node)
	{
		if (node instanceof XSElementNode)
		{
			XSElementNode xsNode = (XSElementNode)node;
			XSElementNode parent = xsNode.getParentNode();
			if (parent != null)
			{
				XSType type = parent.getActualType();
				if ((type instanceof XSComplexType) && (!parent.isSimpleContent()))
				{
					QName name = type.getName();
					if (name != null)
					{
						String lName = name.getLocalname();
						return lName.startsWith("ArrayOf");
					}
				}
			}
		}
		else if (node instanceof Element)
		{
			Element eNode = (Element)node;
			Node parent = eNode.getParentNode();
			if (parent != null)
			{
				String lName = parent.getLocalName();
				if (lName != null)
				{
					return lName.startsWith("ArrayOf");
				}
			}
		}
		return false;
	}
	
	public XSNamespaceMap getNamespaceMap()
	{
		return _namespaces;
	}

	@Override
	public QName getName()
	{
		String ns = this.getElement().getNamespaceURI();
		return new QName(ns,this.getElement().getLocalName(),this.getElement().getNodeName());
	}
	
	private Attr getXSIType()
	{
		return getElement().getAttributeNodeNS("http://www.w3.org/2001/XMLSchema-instance","type");
	}
	
	/**
	 * Splits the xsi:type value at the first colon and resolves the prefix through the namespace
	 * map. A value with no prefix, or with a colon at index 0, uses the default namespace and
	 * keeps the whole value as local name. For example, xsi:type="xsd:int" with xsd bound to the
	 * XML Schema namespace gives that namespace and int. Without xsi:type, the element's own name
	 * is returned.
	 */
	public QName getActualTypeName()
	{
		Attr attrNode = getXSIType();
		if (attrNode != null)
		{
			String attrValue = attrNode.getValue();
			String nsUri = null;
			String localname = null;
			int colonIndex = attrValue.indexOf(':');
			if (colonIndex > 0)
			{
				nsUri = _namespaces.getNamespaceForPrefix(attrValue.substring(0,colonIndex));
				localname = attrValue.substring(colonIndex+1);
			}
			else
			{
				nsUri = _namespaces.getDefaultNamespace();
				localname = attrValue;
			}
			return new QName(nsUri,localname);
		}
		return getName();
	}
	
	public Element getElement()
	{
		return (Element)getDomNode();
	}
	
	public XSElementDeclaration getDeclaration()
	{
		return _decl;
	}
	
	public XSType getActualType()
	{
		return _type;
	}
	
	@Override
	public boolean isTypeAvailable()
	{
		return _type != null;
	}
	
	@Override
	public boolean isSimpleContent()
	{
		return getSimpleContentType() != null;
	}
	
	/**
	 * A simple type is returned as is. A complex type with simple content yields the base type of
	 * that content. Element-only content yields null, which isSimpleContent and getBaseTypeName
	 * rely on.
	 */
	private XSSimpleType getSimpleContentType()
	{
		if (_type instanceof XSSimpleType)
		{
			return (XSSimpleType)_type;
		}
		else if (_type instanceof XSComplexType)
		{
			XSComplexType ct = (XSComplexType)_type;
			if (ct.isSimpleContent())
			{
				return ct.getSimpleContent().getBaseType();
			}
		}
		return null;
	}
	
	@Override
	public String getRawValue()
	{
		// Text is returned for simple-content elements and for untyped elements. Null is returned
		// only when a type is known and has no simple content.
		if (isSimpleContent())
		{
			return XMLUtils.getNodeString(getElement());
		}
		if (!isTypeAvailable())
		{
			// Without type information, return the full string node contents.
			return XMLUtils.getNodeString(getElement());
		}
		return null; 
	}

	@Override
	public XSBaseTypeName getBaseTypeName()
	{
		return XSElementNode.getBaseTypeName(getSimpleContentType());
	}
	
	/**
	 * Recurses down to a built-in type. A restriction follows its base; a list keeps its item's
	 * base name with the list flag set; a union collects the base of every member type into a set.
	 * For example, a restriction of a restriction of xs:string yields xs:string, not a list. A
	 * null type, or content of any other kind, gives null.
	 */
	static XSBaseTypeName getBaseTypeName(XSSimpleType contentType)
	{
		if (contentType != null)
		{
			if (contentType.isBuiltInType())
			{
				return new XSBaseTypeName(false,contentType.getName());
			}
			XSSimpleTypeContent sc = contentType.getContent();
			if (sc instanceof XSSimpleTypeContentRestriction)
			{
				XSSimpleTypeContentRestriction scr = (XSSimpleTypeContentRestriction)sc;
				return XSElementNode.getBaseTypeName(scr.getBaseType());
			}
			if (sc instanceof XSSimpleTypeContentList)
			{
				XSSimpleTypeContentList scl = (XSSimpleTypeContentList)sc;
				return new XSBaseTypeName(true,XSElementNode.getBaseTypeName(scl.getItemType()).getBaseName());
			}
			if (sc instanceof XSSimpleTypeContentUnion)
			{
				XSSimpleTypeContentUnion scu = (XSSimpleTypeContentUnion)sc;
				Set baseMemberTypes = new HashSet();
				for (Iterator it = scu.getMemberTypes().iterator(); it.hasNext();)
				{
					XSSimpleType scut = (XSSimpleType)it.next();
					baseMemberTypes.add(XSElementNode.getBaseTypeName(scut));
				}
				return new XSBaseTypeName(baseMemberTypes);
			}
		}
		return null;
	}

	public boolean isTypeFromDeclaration()
	{
		return _typeFromDecl;
	}

	public XSElementNode getParentNode()
	{
		return _parent;
	}
	
	/**
	 * With inclusive set, start itself is returned if it is an element. Otherwise sibling nodes
	 * are scanned in the chosen direction, skipping text, comments and other non-element nodes.
	 */
	private Element getNextElement(Node start, boolean moveForward, boolean inclusive)
	{
		if (start == null)
		{
			return null;
		}
		if ((inclusive) && (start.getNodeType() == Node.ELEMENT_NODE))
		{
			return (Element)start;
		}
		
		Node n = start;
		do
		{
			n = moveForward ? n.getNextSibling() : n.getPreviousSibling();
			if ((n != null) && (n.getNodeType() == Node.ELEMENT_NODE))
			{
				return (Element)n;
			}
		} while (n != null);
		return null;
	}
	
	public XSElementNode getFirstChild()
	{
		// Each call builds a new wrapper and reruns namespace and schema resolution, so wrappers
		// from separate calls are distinct objects.
		Element child = getNextElement(getElement().getFirstChild(),true,true);
		if (child != null)
		{
			return new XSElementNode(getSchemaMap(),this,child);
		}
		return null;
	}
	
	public XSElementNode getLastChild()
	{
		Element child = getNextElement(getElement().getLastChild(),false,true);
		if (child != null)
		{
			return new XSElementNode(getSchemaMap(),this,child);
		}
		return null;
	}
	
	public List getChildNodes()
	{
		List children = new ArrayList();
		for (Element el = getNextElement(getElement().getFirstChild(),true,true); el != null; el = getNextElement(el,true,false))
		{
			children.add(new XSElementNode(getSchemaMap(),this,el));
		}
		return children;
	}
	
	public XSElementNode getNextSibling()
	{
		Element sibling = getNextElement(getElement(),true,false);
		if (sibling != null)
		{
			// Siblings share this node's parent wrapper, so they inherit the same namespace
			// bindings and declaration context.
			return new XSElementNode(getSchemaMap(),getParentNode(),sibling);
		}
		return null;
	}

	public XSElementNode getPreviousSibling()
	{
		Element sibling = getNextElement(getElement(),false,false);
		if (sibling != null)
		{
			return new XSElementNode(getSchemaMap(),getParentNode(),sibling);
		}
		return null;
	}

	/**
	 * Zero-based position among element siblings only. For <a>text<b/><!--c--><d/></a>, d gets
	 * index 1. An element without a parent returns 0.
	 */
	@Override
	public int getIndex()
	{
		Node parent = getElement().getParentNode();
		if (parent == null)
		{
			return 0;
		}
		Node child = parent.getFirstChild();
		int index = -1;
		while (child != null)
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				index++;
				if (getElement() == child)
				{
					return index;
				}
			}
			child = child.getNextSibling();
		}
		return 0;
	}
	
	public XSAttributeNode getAttribute(QName qname)
	{
		// A missing attribute gives a null Attr, and the wrapper is still built around it.
		Attr attr = getElement().getAttributeNodeNS(qname.getNamespace(), qname.getLocalname());
		return new XSAttributeNode(getSchemaMap(),this,attr);
	}

	public XSAttributeNode getAttribute(String localName)
	{
		if ((_schema != null) && (!_schema.getAttributeFormDefault().equals("unqualified")))
		{
			// Unless the schema's attribute form default is "unqualified", use the
			// default (soft) namespace.
			return getAttribute(new QName(_namespaces.getDefaultNamespace(),localName));
		}
		else
		{
			// Unqualified attributes are in no namespace.
			return getAttribute(new QName(null,localName));
		}
	}
	
	public Collection getAttributes()
	{
		List result = new LinkedList();
		NamedNodeMap attrs = getElement().getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			result.add(new XSAttributeNode(getSchemaMap(),this,(Attr)attrs.item(i)));
		}
		return result;
	}
	
	private void resolveSchemaInfo()
	{
		// Declaration first, because findType reads _decl.
		_decl = findElementDeclaration();
		_type = findType();
	}
	
	private XSType findType()
	{
		// Without a schema for this element, only XML Schema built-in types can resolve, looked up
		// through whichever schema the map iterates first. The name tested is the xsi:type, or
		// else the element's own name.
		if (_schema == null)
		{
			if (getSchemaMap().size() > 0)
			{
				QName typeName = getActualTypeName();
				if ((typeName != null) && ("http://www.w3.org/2001/XMLSchema".equals(typeName.getNamespace())))
				{
					XSSchema schema = (XSSchema)getSchemaMap().values().iterator().next();
					return schema.getSchemaType(typeName);
				}
			}
			return null;
		}
		// An xsi:type attribute takes precedence over the declared type, and then _typeFromDecl
		// stays false.
		if (getXSIType() != null)
		{
			return _schema.getSchemaType(getActualTypeName());
		}
		else if (_decl != null)
		{
			_typeFromDecl = true;
			return _decl.getElementType();
		}
		return null;
	}
	
	private XSElementDeclaration findElementDeclaration()
	{
		if (_schema == null)
		{
			return null;
		}
		// A root element can only match a global declaration.
		if (_parent == null)
		{
			return _schema.getElementDeclaration(getName());
		}
		// A local declaration is searched only when the parent itself has a declaration. Its
		// complex type's particle tree is searched for an entry whose name equals this element's
		// qualified name, otherwise falling back to the global declarations.
		if ((_parent != null) && (_parent.getDeclaration() != null))
		{
			XSType pt = _parent.getActualType();
			if (pt instanceof XSComplexType)
			{
				XSComplexType ct = (XSComplexType)pt;
				XSElementDeclaration ed = findMatchInParticle(ct.getParticle());
				if (ed != null)
				{
					return ed;
				}
			}
		}
		// Fall back to global declarations.
		return _schema.getElementDeclaration(getName());
	}
	
	private XSElementDeclaration findMatchInParticle(XSParticle particle)
	{
		if (particle instanceof XSGroup)
		{
			return findMatchInGroup((XSGroup)particle);
		}
		else if (particle instanceof XSElementDeclaration)
		{
			XSElementDeclaration ed = (XSElementDeclaration)particle;
			if (ed.getName().equals(getName()))
			{
				return ed;
			}
		}
		return null;
	}
	
	/**
	 * Items are searched depth-first in order, descending into nested groups; the first matching
	 * declaration wins.
	 */
	private XSElementDeclaration findMatchInGroup(XSGroup group)
	{
		for (Iterator it = group.getItems().iterator(); it.hasNext();)
		{
			XSParticle particle = (XSParticle)it.next();
			XSElementDeclaration ed = findMatchInParticle(particle);
			if (ed != null)
			{
				return ed;
			}
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		return toString("",false);
	}
	
	@Override
	public String toString(boolean useLegalValue)
	{
		return toString("",useLegalValue);
	}
	
	/**
	 * Debug dump of the subtree. A simple type prints as its name, an arrow and its base name, or
	 * just the base name when the type is anonymous or built-in. A complex type prints Complex,
	 * plus a base name if it has simple content, followed by its attributes sorted one per line.
	 * "(Unknown)" means no type. Each child level is indented two more spaces.
	 */
	public String toString(String indent, boolean useLegalValue)
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append(indent).append('<').append(getElement().getNodeName());
		XSType type = getActualType();
		if (type != null)
		{
			if (type instanceof XSSimpleType)
			{
				XSSimpleType st = (XSSimpleType)type;
				sb.append('(');
				if (st.getName() != null)
				{
					sb.append(XSBaseTypeName.getPrintableName(st.getName()));
					if (!st.isBuiltInType())
					{
						sb.append(" -> ");
					}
				}
				if (!st.isBuiltInType())
				{
					sb.append(getBaseTypeName());
				}
				sb.append(')');
			}
			else if (type instanceof XSComplexType)
			{
				XSComplexType ct = (XSComplexType)type;
				sb.append("(Complex");
				if (ct.isSimpleContent())
				{
					sb.append(':');
					sb.append(getBaseTypeName());
				}
				sb.append(')');

				for (Iterator it = sort(getAttributes()).iterator(); it.hasNext();)
				{
					XSAttributeNode attrNode = (XSAttributeNode)it.next();
					sb.append("\n    " + indent).append(attrNode.toString(useLegalValue));
				}
			}
			else
			{
				sb.append("(Unrecognized)");
			}
		}
		else
		{
			sb.append("(Unknown)");
		}
		sb.append('>');
		boolean hasChildren = false;
		for (XSElementNode child = getFirstChild(); child != null; child = child.getNextSibling())
		{
			hasChildren = true;
			sb.append('\n').append(child.toString(indent+"  ",useLegalValue));
		}
		// Leaf text is printed only when there are no element children and at least one text node.
		// With useLegalValue, the raw text is shown and then the parsed value or a marker for
		// illegal, untyped or null values.
		if (!hasChildren && hasOnlyText())
		{
			String text = null;
			if (!useLegalValue)
			{
				text = getRawValue();
			}
			else
			{
				sb.append("(Raw: \"").append(getRawValue()).append("\")");
				if (isIllegalValue())
				{
					text = "*** Illegal ***";
				}
				else
				{
					Object value = getLegalValue();
					if (value != null)
					{
						text = formatValue(value);
					}
					else
					{
						if (!isTypeAvailable())
						{
							text = "*** No Type Info ***";
						}
						else
						{
							text = "*** Null ***";
						}
					}
				}
			}
			if (text != null)
			{
				sb.append(text);
			}
		}
		if (hasChildren)
		{
			sb.append("\n" + indent);
		}
		sb.append("</").append(getElement().getNodeName()).append('>');
		return sb.toString();
	}
	
	private Collection sort(Collection toSort)
	{
		// A List is sorted in place. getAttributes builds a new list on each call, so nothing
		// shared is reordered.
		List list = toSort instanceof List ? (List)toSort : new ArrayList(toSort);
		Collections.sort(list,new XSAttributeNodeComparator());
		return list;
	}
	
	/**
	 * Any element child gives false. Otherwise at least one text or CDATA node is needed, so an
	 * empty element or one holding only comments gives false and prints no text.
	 */
	private boolean hasOnlyText()
	{
		boolean hasTextNode = false;
		for (Node child = getElement().getFirstChild(); child != null; child = child.getNextSibling())
		{
			switch (child.getNodeType())
			{
				case Node.ELEMENT_NODE:
					return false;
				
				case Node.CDATA_SECTION_NODE:
				case Node.TEXT_NODE:
					hasTextNode = true;
					break;
				
				default:
					break;
			}
		}
		return hasTextNode;
	}
}
