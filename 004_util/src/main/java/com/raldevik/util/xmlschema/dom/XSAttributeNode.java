package com.raldevik.util.xmlschema.dom;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSAttributeDeclaration;
import com.raldevik.util.xmlschema.XSComplexType;
import com.raldevik.util.xmlschema.XSSchema;
import com.raldevik.util.xmlschema.XSSchemaFactory;
import com.raldevik.util.xmlschema.XSSimpleType;
import com.raldevik.util.xmlschema.XSType;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

/**
 * The <code>XSAttributeNode</code> class represents the XSD Schema model counterpart for a
 * DOM <code>Attr</code> instance.  It adds support for attribute type and value references.
 */
public class XSAttributeNode
        extends XSInstanceNode {

    private XSSchema _schema = null;
    private XSElementNode _element = null;
    private XSAttributeDeclaration _decl = null;


    public XSAttributeNode(Map schemaMap, XSElementNode element, Attr attr) {
        super(schemaMap, attr);
        // The element must be set before the schema lookup and declaration search below, because
        // both go through getElement().
        _element = element;

        // Schemas are looked up by the owning element's namespace URI. With no match, a map
        // holding exactly one schema supplies it; otherwise the factory default is used.
        _schema = (XSSchema) schemaMap.get(getElement().getElement().getNamespaceURI());
        if (_schema == null) {
            if (schemaMap.size() == 1) {
                _schema = (XSSchema) schemaMap.values().iterator().next();
            } else {
                _schema = XSSchemaFactory.getDefault();
            }
        }

        // Find declaration
        resolveSchemaInfo();
    }

    public java.lang.String getXPathExpression(XPathExpressionOptions options) {
        StringBuffer xpe = new StringBuffer();
        // Built from the parent element's expression and the attribute's node name, prefix
        // included. For example, "/a/b" with attribute "id" gives "/a/b/@id".
        xpe.append(getElement().getXPathExpression(options)).append("/@").append(getAttribute().getName());
        return xpe.toString();
    }

    /**
     * Returns a reference to the corresponding <code>Attr</code> interface.
     *
     * @return The <code>Attr</code> reference.
     */
    public Attr getAttribute() {
        return (Attr) getDomNode();
    }

    /**
     * Returns a reference to the parent <code>XSElementNode</code>.
     *
     * @return The <code>XSElementNode</code> reference.
     */
    public XSElementNode getElement() {
        return _element;
    }

    /**
     * Returns the fully-qualified name of the attribute.
     *
     * @return The attribute's name.
     */
    public com.raldevik.util.xml.QName getName() {
        // When the schema's attributeFormDefault is "unqualified", an unprefixed attribute borrows
        // its element's prefix, so its namespace resolves the same way the element's does.
        String prefix = getAttribute().getPrefix();
        if (((prefix == null) || (prefix.length() == 0))
            && _schema.getAttributeFormDefault().equals("unqualified")) {
            prefix = getElement().getElement().getPrefix();
        }

        String ns = null;
        if ((prefix != null) && (prefix.length() > 0)) {
            ns = getElement().getNamespaceMap().getNamespaceForPrefix(prefix);

        } else {
            // With no prefix at all, the element's default namespace is used, which may be null.
            ns = getElement().getNamespaceMap().getDefaultNamespace();
        }

        // attribute w/o prefix is NEVER mapped to a namespace; however if
        //   we have something funky in our instance we have no other info left
        //   on which to recognize xsd booleans/strings.. type info.

        if (ns == null) {
            // check attribute name...
            String nodeName = getAttribute().getNodeName();
            // These literal-prefix checks run only when the namespace map gave nothing. Any other
            // prefix leaves the namespace null.
            if (nodeName.startsWith("xmlns:")) {
                ns = "http://www.w3.org/2000/xmlns/";
            } else if (nodeName.startsWith("xsi:")) {
                ns = "http://www.w3.org/2001/XMLSchema-instance";
            } else if (nodeName.startsWith("xsd:")) {
                ns = "http://www.w3.org/2001/XMLSchema";
            }
        }

        QName qname = new QName(ns, getAttribute().getLocalName());
        return qname;
    }

    /**
     * Returns the corresponding <code>XSAttributeDeclaration</code> interface.
     *
     * @return The <code>XSAttributeDeclaration</code> reference.
     * @xsd
     */
    public XSAttributeDeclaration getDeclaration() {
        return _decl;
    }

    /**
     * Indicates if type validation and information is available.  This method
     * returns false, when a schema for the type is not available or cannot
     * be resolved.
     */
    public boolean isTypeAvailable() {
        // True only when a declaration was found and it carries a simple type.
        return ((getDeclaration() != null) && (getDeclaration().getAttributeType() != null));
    }

    /**
     * Returns the corresponding <code>XSSimpleType</code> interface.
     *
     * @return The <code>XSSimpleType</code> reference.
     * @xsd
     */
    public XSSimpleType getSchemaType() {
        XSSimpleType simpleType = null;

        if (getDeclaration() != null) {
            simpleType = getDeclaration().getAttributeType();
        }

        return simpleType;
    }

    public boolean isSimpleContent() {
        return true;
    }

    public XSBaseTypeName getBaseTypeName() {
        // getSchemaType() may return null here when no declaration was found.
        return XSElementNode.getBaseTypeName(getSchemaType());
    }

    /**
     * Returns the relative order of this attribute, in the result list of
     * all attributes for this attribute's element.
     */
    public int getIndex() {
        // Matches by node name against the element's attribute map. When nothing matches, 0 is
        // returned, the same value as for the first attribute.
        NamedNodeMap attrs = getElement().getElement().getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            if (getAttribute().getNodeName().equals(attrs.item(i).getNodeName())) {
                return i;
            }
        }

        return 0;
    }

    public String getRawValue() {
        String ret = ((Attr) getDomNode()).getValue();
        return ret;
    }


    private void resolveSchemaInfo() {
        // Find declaration
        _decl = findAttributeDeclaration();
    }

    /**
     * Runs once from the constructor, after _schema and _element are set, and its result is kept
     * in _decl.
     */
    private XSAttributeDeclaration findAttributeDeclaration() {
        if (_schema == null) {
            return null;
        }

        // A simple type carries no attributes.
        XSType type = getElement().getActualType();
        if (type instanceof XSSimpleType) {
            return null;
        }

        // A complex type's own attribute declaration takes precedence over a global one in the
        // schema.
        if (type instanceof com.raldevik.util.xmlschema.XSComplexType) {
            XSComplexType ct = (XSComplexType) type;
            XSAttributeDeclaration ad = ct.getAttributeDeclaration(getName());
            if (ad != null) {
                return ad;
            }
        }

        // This global lookup is also reached when the element's actual type is null or neither
        // simple nor complex.
        return _schema.getAttributeDeclaration(getName());
    }

    public String toString() {
        return toString(false);
    }   // end toString()

    public String toString(boolean useLegalValue) {
        StringBuffer sb = new StringBuffer(128);

        // Output looks like id="(xsd:int)42". A type that isn't built in shows its name, then " ->
        // ", then its base type name.
        sb.append(getAttribute().getNodeName()).append("=\"(");
        XSSimpleType st = getSchemaType();
        if (st != null) {
            if (st.getName() != null) {
                sb.append(XSBaseTypeName.getPrintableName(st.getName()));
                if (!st.isBuiltInType()) {
                    sb.append(" -> ");
                }
            }
            if (!st.isBuiltInType()) {
                sb.append(getBaseTypeName());
            }
        } else {
            sb.append("Unknown");
        }
        sb.append(')');

        if (!useLegalValue) {
            sb.append(getRawValue());
        } else {
            sb.append("(Raw: \"").append(getRawValue()).append("\")");
            // The checks run in this order: an illegal value first, then a legal value, then a
            // missing type is told apart from a null value.
            if (this.isIllegalValue()) {
                sb.append("*** Illegal ***").append(this.getRawValue());
            } else if (this.getLegalValue() != null) {
                sb.append(formatValue(getLegalValue()));
            } else {
                if (!this.isTypeAvailable()) {
                    sb.append("*** No Type Info ***");
                } else {
                    sb.append("*** Null ***");
                }
            }
        }

        sb.append('"');

        return sb.toString();
    }   // end toString()
}
