package com.raldevik.util.xmlschema.dom;

import com.raldevik.util.xml.QName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents the base type name of an XSD DataType. It
 * enables the consumer to determine if the type is a list and/or
 * union and what the base type(s) are.
 */
public class XSBaseTypeName {

    private boolean _isList = false;
    private boolean _isUnion = false;
    private QName _baseName = null;
    /**
     * Starts empty and is filled only by the union constructor, so list and plain instances always
     * report an empty set.
     */
    private Set _unionNames = new HashSet();


    /**
     * Constructs an instance with a non-hierarchical base type.
     *
     * @param isList       if true, the type is a list, else false
     * @param baseTypeName the name of the non-hierarchical base type.
     */
    public XSBaseTypeName(boolean isList, QName baseTypeName) {
        _isList = isList;
        _baseName = baseTypeName;
    }

    /**
     * Constructs an instance with a union (hierarchical) base type.
     *
     * @param unionBaseTypeNames A set of <code>XSBaseTypeName</code>
     *                           instances; may be null.
     */
    public XSBaseTypeName(Set unionBaseTypeNames) {
        // A union instance keeps a null base name and isList() false. A null set gives a union
        // with no members.
        _isUnion = true;
        if (unionBaseTypeNames != null) {
            // The members are copied into this instance's own set, so later changes to the
            // caller's set don't reach it.
            _unionNames.addAll(unionBaseTypeNames);
        }
    }

    /**
     * Return true if this instance is a list type.
     */
    public boolean isList() {
        return _isList;
    }

    /**
     * Return true if this instance is a union type.
     */
    public boolean isUnion() {
        return _isUnion;
    }

    /**
     * If this instance is not a union type (the <code>isList</code>
     * property can be either true or false), return the name of the base type.
     * If this is a union, return null.
     *
     * @return name of the non-union base type or null.
     * @see #isList
     */
    public QName getBaseName() {
        return _baseName;
    }

    /**
     * If this instance is a union type, return a Set of the immediate
     * <code>XSBaseTypeName</code> objects that comprise this hierarchical
     * type. Else, return an empty set. Note that these <code>XSBaseTypeName</code>
     * instances may also represent a union type.
     *
     * @return immediate union base type names
     */
    public Set getUnionBaseTypeNames() {
        // This is the internal set itself, so changes made through it change this instance and its
        // hash code.
        return _unionNames;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XSBaseTypeName)) {
            return false;
        }

        XSBaseTypeName bObj = (XSBaseTypeName) obj;
        // Both flags, the base name (null or not) and the union set must all match.
        boolean isEqual = ((_isList == bObj._isList) && (_isUnion == bObj._isUnion));
        if (_baseName != null) {
            isEqual = (isEqual && _baseName.equals(bObj._baseName));
        } else {
            isEqual = (isEqual && bObj._baseName == null);
        }
        isEqual = (isEqual && _unionNames.equals(bObj._unionNames));
        return isEqual;
    }

    public int hashCode() {
        if (_baseName != null) {
            return _baseName.hashCode();
        } else {
            return _unionNames.hashCode();
        }
    }

    static String getPrintableName(QName qn) {
        return getPrintableName(qn, false);
    }

    /**
     * Returns null for a null name. Names in the XML Schema namespace print as "xsd:" plus the
     * local name, for example "xsd:int". Other names use QName.toString().
     */
    static String getPrintableName(QName qn, boolean localName) {
        if (qn == null) {
            return null;
        }

        if (localName) {
            return qn.getLocalname();
        } else if ("http://www.w3.org/2001/XMLSchema".equals(qn.getNamespace())) {
            return "xsd:" + qn.getLocalname();
        } else {
            return qn.toString();
        }
    }

    public String toString() {
        return toString(false);
    }

    public String toString(boolean localName) {
        StringBuffer sb = new StringBuffer();

        if (!isUnion()) {
            if (this.isList()) {
                sb.append("list{");
            }
            sb.append(getPrintableName(getBaseName(), localName));
            if (this.isList()) {
                sb.append('}');
            }
        } else {
            // Members are rendered recursively and then sorted, so the text doesn't depend on
            // HashSet order. For example: "union{xsd:int,list{xsd:string}}".
            List baseNames = new ArrayList();
            Iterator it = this.getUnionBaseTypeNames().iterator();
            while (it.hasNext()) {
                XSBaseTypeName btn = (XSBaseTypeName) it.next();
                baseNames.add(btn.toString(localName));
            }
            Collections.sort(baseNames);
            sb.append("union{");
            it = baseNames.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        }
        return sb.toString();
    }

}          // END class XSBaseTypeName
