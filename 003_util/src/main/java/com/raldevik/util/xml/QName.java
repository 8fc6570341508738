package com.raldevik.util.xml;

import org.apache.xml.utils.PrefixResolver;
import com.raldevik.util.StringSorter;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.QNameComparable;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.utils.ErrorList;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.Comparator;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Holds a qualified (namespace-based) name of an XML element or attribute.  
 * If the namespace is null, then no namespace is used (the default namespace).  
 * If a namespace of "" is used, then the localname is by definition unprefixed,
 * but weird things can start to happen to the namespace prefix scoping.
 */
public class QName 
        implements Comparable, QNameComparable
{
    private String namespace;
    private String localname;
    private String originalName;
    private int hashCode;
    private String fullName;

    private static TextManager errors = Package.errors;
    private static TextManager texts = Package.texts;
    
    /**
     * Create a QName given a qname using Java Qname notation.  Handles
     * both {namespaceURI}LocalName style and prefix:Localname style.
     * Note that this does not do namespace prefix resolving, so if the 
     * qualified name is not in the {namespaceURI}LocalName format,
     * then resolving of the qualified name's namespace is not done.  prefix:Localname 
     * format will be parsed into "prefix" as the namespace value and Localname as
     * the local name.
     * 
     * @param qnameName the prefix:Localname or {namespaceURI}LocalName
     *      qualified name.
     */
    public QName(String qnameName)
    {
        originalName = qnameName;
        // "{uri}local" form. If the closing brace is missing, the namespace is "" and the whole
        // string, brace included, is the local name.
        if (qnameName.startsWith("{")) {
            int endBrace = qnameName.indexOf("}");
            if (endBrace < 0) {
                namespace = "";
                localname = qnameName;
            } else {
                namespace = qnameName.substring(1, endBrace);
                localname = qnameName.substring(endBrace+1);
            }
        } else {
            int colonPos = -1;
            // lastIndexOf splits at the last colon, so "a:b:c" gives namespace "a:b" and local
            // "c". The prefix text itself is stored as the namespace, and no URI is resolved. A
            // colon at position 0 leaves the name unsplit with a null namespace.
            if ((colonPos = qnameName.lastIndexOf(":")) > 0) {
                namespace = qnameName.substring(0, colonPos);
                localname = qnameName.substring(colonPos+1);
            } else {
                namespace = null;
                localname = qnameName;
            }
        }
    }
    
    /**
     * Create a QName given a namespace URI, the name without
     * any namespace prefix and the original qualified name.
     * @param namespaceURI the URI of the namespace
     * @param name the localname (without prefix)
     * @param qnameName the full name in prefix:localName format 
     *      (unknown prefix is okay).
     */
    public QName ( String namespaceURI, String name, String qnameName)
    {
        // Only the local name must be non-null; namespace and originalName may be null.
        if (name == null) {
            throw new IllegalArgumentException(
               errors.getText("QName-Illegal-Exception"));
        }

        namespace = namespaceURI;
        localname = name;
        originalName = qnameName;
    }
    
    /**
     * Create a QName given a namespace and the local name without
     * any namespace prefix.  Equivalent to the 3-arg with the qnameName set to
     * the local name.
     * @param namespace the URI of the namespace.
     * @param localname the name of the item.
     */
    public QName ( String namespace, String localname)
    {
        this(namespace, localname, localname);
    }
        

    /**
     * Create a QName from a qualified name, resolving the namespace 
     * prefix with the given context.
     * @param qname to be parsed into localname and prefix.
     * @param context namespace resolution context.
     */
    public QName (String qname, Node context) throws UnknownNamespaceException
    {
        this(qname, context, null, false);
    }

    /**
     * Create a QName from a qualified name, resolving the namespace 
     * prefix with the given context and using a given default namespace.
     * @param qname qualified name - with prefix.
     * @param context namespace resolution context.
     * @param defaultNamespace  namespace to be used if the QName doesn't have a prefix.
     */
    public QName (String qname, Node context, String defaultNamespace) throws UnknownNamespaceException
    {
        this(qname, context, defaultNamespace, true);
    }

    private QName( String qname, Node context, String defaultNamespace, boolean useDefaultNamespace) throws UnknownNamespaceException
    {
        if (qname == null) {
            throw new IllegalArgumentException(
               errors.getText("QName-Illegal-Exception2"));  
        }

        originalName = qname;
        int colonPos = -1;
        // With useDefaultNamespace false, an unprefixed name is still resolved through the
        // context's default declaration (prefix ""). If that finds nothing, the namespace stays
        // null and no exception is thrown. Only a prefixed name throws when it cannot be resolved.
        if ((colonPos = qname.lastIndexOf(":")) > 0 || !useDefaultNamespace) {
            String prefix ;
            if (colonPos > 0) {
                prefix = qname.substring(0, colonPos);
                localname = qname.substring(colonPos+1);
            } else {
                prefix = "";
                localname = qname;
            }
            namespace = XMLUtils.getNamespaceForNode(context, prefix);
            if (namespace == null) {
                if (colonPos > 0)
                    throw new UnknownNamespaceException(prefix, qname);
                namespace = null;
            }
        } else {
            // With a default namespace supplied, an unprefixed name takes that namespace and
            // ignores any xmlns declared in the context.
            localname = qname;
            namespace = defaultNamespace;
        }
    }

    /**
     * Create a QName from a qualified name, resolving the namespace 
     * prefix with the given resolution context.  Equivalent to the 2-arg
     * constructor which takes a Java qname string, but uses a 
     * NamespaceResolver for namespace resolution.
     * @param qname QName to be parsed into localname and prefix.
     * @param resolver namespace resolution context.
     * @param nsURI default namespace to use, or null if a name without a prefix should not
     *         be considered to be in a namespace.
     * @throws UnknownNamespaceException if the qname has a prefix that does not
     *         resolve in the resolver's context.
     */
    public QName (String qname, NamespaceResolver resolver, String nsURI)
        throws UnknownNamespaceException
    {
        if (qname == null) {
            throw new IllegalArgumentException(
               errors.getText("QName-Illegal-Exception2"));  
        }

        originalName = qname;
        int colonPos = -1;
        // Splits at the first colon, unlike the Node-based constructors: "a:b:c" gives prefix "a"
        // and local "b:c".
        if ((colonPos = qname.indexOf(":")) > 0) {
            String prefix = qname.substring(0, colonPos);
            localname = qname.substring(colonPos+1);
            namespace = resolver.getNamespaceForPrefix(prefix);
            if (namespace == null)
                throw new UnknownNamespaceException(prefix, qname);
        } else {
            localname = qname;
            namespace = nsURI;
        }
    }

    /**
     * Create a QName from a qualified name, resolving the namespace 
     * prefix with the given resolution context.  Equivalent to the 2-arg
     * constructor which takes a Java qname string, but uses a 
     * PrefixResolver for namespace resolution.
     * @param qname QName to be parsed into localname and prefix.
     * @param resolver namespace resolution context.
     * @throws UnknownNamespaceException if the qname has a prefix that does not
     *         resolve in the resolver's context.
     */
    public QName (String qname, PrefixResolver resolver)
        throws UnknownNamespaceException
    {
        if (qname == null) {
            throw new IllegalArgumentException(
               errors.getText("QName-Illegal-Exception2"));  
        }

        originalName = qname;
        int colonPos = -1;
        if ((colonPos = qname.indexOf(":")) > 0) {
            String prefix = qname.substring(0, colonPos);
            localname = qname.substring(colonPos+1);
            namespace = resolver.getNamespaceForPrefix(prefix);
            if (namespace == null)
                throw new UnknownNamespaceException(prefix, qname);
        } else {
            // An unprefixed name asks the resolver for the null prefix, so the resolver decides
            // the default namespace.
            localname = qname;
            namespace = resolver.getNamespaceForPrefix( null );
        }
    }
    /**
     * Constructs a new QName from an XPath object, without a DocumentFinder
     * for resolving prefixes.
     */
    public QName(XPathObject xp)
        throws IllegalArgumentException, UnknownNamespaceException
    {
        this(xp, null);
    }
    public QName(XPathObject xp, DocumentFinder finder)
        throws IllegalArgumentException, UnknownNamespaceException
    {
        // type codes up to 9 are read as strings, the rest as node sets
        if (xp.getTypeCode() <= 9) {
            originalName = xp.asString();
            if (originalName.length() != 0 && originalName.charAt(0) == '{') {
                int endBrace = originalName.indexOf('}');
                if (endBrace < 0)
                    throw new IllegalArgumentException("Invalid QName: " + originalName);
                namespace = originalName.substring(1, endBrace);
                localname = originalName.substring(endBrace + 1);
            }
            else {
                int colon = originalName.indexOf(":");
                // Only prefixed strings consult finder. The one-argument form therefore handles
                // "{uri}local" and unprefixed names, and leaves the namespace null for the latter.
                if (colon != -1) {
                    String prefix = originalName.substring(0, colon);
                    namespace = finder != null ? finder.getNamespaceForPrefix(prefix) : null;
                    if (namespace == null)
                        throw new UnknownNamespaceException(prefix, originalName);
                    localname = originalName.substring(colon + 1);
                }
                else
                    localname = originalName;
            }
        }
        else {
            NodeIterator iter;
            try {
                iter = xp.asNodeSet();
            }
            catch (TransformerException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
            // Only the first node of the set is used. Its string value is split at the last colon
            // and resolved against that same node.
            Node node = iter.nextNode();
            if (node == null)
                throw new IllegalArgumentException("empty nodeset");
            // An empty string value gives an empty local name with a null namespace.
            originalName = XMLUtils.getNodeString(node);
            int colon = originalName.lastIndexOf(':');
            if (colon < 0)
                localname = originalName;
            else {
                String prefix = originalName.substring(0, colon);
                namespace = XMLUtils.getNamespaceForNode(node, prefix);
                if (namespace == null)
                    throw new UnknownNamespaceException(prefix, originalName);
                localname = originalName.substring(colon + 1);
            }
        }
    }

    /**
     * Constructs a QName from a Node, using
     * the string value of the node as the QName
     * @param node A node whose string is a qualified name
     * @throws UnknownNamespaceException if the name has an unknown prefix
     */
    public QName(Node node)
        throws UnknownNamespaceException
    {
        this(XMLUtils.getNodeString(node), node);
    }

    /**
     * Constructs a new QName given a QName string, resolving prefixes
     * with the given context, or issuing an error.  This function is conceptually
     * much like the constructor except that it does not throw exceptions but
     * does report errors and allows creating a null qname (due to error).
     * @param qname String form of a qualified name
     * @param context Node to use as context for parsing namespace names
     * @param errs to report any errors to
     * @return newly-constructed QName or null on error
     */
    public static QName create(String qname, Node context, ErrorList errs)
    {
        // Returns null after reporting an unknown prefix. A null qname still throws
        // IllegalArgumentException from the constructor.
        QName q = null;
        try {
            q = new QName(qname, context);
        }
        catch (UnknownNamespaceException ex) {
            errs.reportError(ErrorList.ERROR, context, null, "{0}", new Object [] {ex.getMessage()});
        }
        return q;
    }


    /**
     * Constructs a new QName given a QName string, resolving prefixes
     * with the given context, or issuing an error.  This function is conceptually
     * much like the constructor except that it does not throw exceptions but
     * does report errors and allows creating a null qname (due to error).
     * @param qname String form of a qualified name
     * @param context Node to use as context for parsing namespace names
     * @param targetNamespace default namespace for this qname
     * @param errs to report any errors to
     * @return newly-constructed QName or null on error
     */
    public static QName create(String qname, Node context, String targetNamespace, ErrorList errs)
    {
        QName q = null;
        try {
            q = new QName(qname, context, targetNamespace);
        }
        catch (UnknownNamespaceException ex) {
            errs.reportError(ErrorList.ERROR, context, null, "{0}", new Object [] {ex.getMessage()});
        }
        return q;
    }


    /**
     * Return the namespace component of the qname in Java qname style.
     */
    public String getNamespace()
    {
        return namespace;
    }


    /**
     * Return the local name component of the qname, without any namespace prefix.
     */
    public String getLocalname()
    {
        return localname;
    }


    /**
     * Compare two QNames for equality.  Note that QNames are
     * equal only if their name and (namespace)Url match - prefixes are not checked.
     */
    public boolean equals (Object other)
    {
        // Equality uses only namespace URI and local name; prefix and originalName are ignored.
        // Against a QNameComparable the answer comes from the other object's isQNameEqual.
        if (other == null)
            return false;    
        
        if (other instanceof QName) {
            QName qname = (QName)other;
            if (namespace == null) {
                if (qname.namespace != null)
                    return false;
            }
            else if (!namespace.equals(qname.namespace))
                return false;
            
            return localname.equals(qname.localname);
        }
        else if (other instanceof QNameComparable)
           return ((QNameComparable)other).isQNameEqual(namespace, localname);
        else
           return false;
    }


    /**
     * Return the hashcode of this QName's local name 
     * plus the hashcode of its namespace URL
     */
    public int hashCode ()
    {
        // Zero marks "not yet computed", so a name whose sum is zero is recomputed on every call.
        // The int sum may overflow and wrap, which is harmless for hashing. It ignores the prefix,
        // consistent with equals.
        if (hashCode == 0) {
            int rval = localname.hashCode();
            if (namespace != null)
                rval += namespace.hashCode();
            hashCode = rval;
        }
        return hashCode;
    }

    /**
     * Compares this QName with another.  The result is
     * interpreted as follows: a negative integer indicates
     * this < other, 0 indicates this == other, and a positive
     * integer indicates this > other.
     * @param other object to compare to -- must be a QName
     * @return as described above
     * @throws IllegalArgumentException if other is not a QName
     */
    public int compareTo(Object other)
    {
        if (other == null || !(other instanceof QName)) {
            String msg;
            if (other == null) {
                msg = "Illegal null parameter passed to com.raldevik.util.xml.QName.compareTo(Object)";
            } else {
                msg = texts.getText("QName-message",
                    new Object [] { other.getClass().getName() });
            }
            throw new IllegalArgumentException(msg);
        }
        QName qname = (QName)other;
        // A null namespace sorts before any non-null one. After that comes the namespace, then the
        // local name, both ordered by StringSorter.sorter.
        if (namespace == null) {
            if (qname.namespace != null)
                return -1;
        }
        else if (qname.namespace == null)
            return 1;
        
        int rval;
        if (namespace != null &&
            (rval = StringSorter.sorter.compare(namespace, qname.namespace)) != 0)
            return rval;
        
        return StringSorter.sorter.compare(localname, qname.localname);
    }


    /**
     * Return the name as namespace:LocalName, or just the localname
     * if the namespace is null.  The result is cached.
     */
    public String toString ()
    {
        if (fullName == null)
           fullName = getFullname();
        return fullName;
    }

    /**
     * Return a string representing this QName in JAXP Transformer
     * form, which is {NamespaceURI}LocalName.  If there is no 
     * namespace, then just the local name is returned.
     */
    public String toTraxString()
    {
        if (namespace != null)
            return '{' + namespace + '}' + localname;
        return localname;
    }
    

    public String getOriginalName()
    {
       return originalName;
    }
    
    /**
     * Create a qualified name using namespace:LocalName notation.  
     * If the namespace is null 
     * then just the localname will be in the returned string.
     * 
     * @return the full name in namespace:Localname format.
       */
    public String getFullname()
    {
        return namespace != null? namespace+":" + localname : localname;
    }

    public static QName soapFaultQName ( String local )
    {
        // Always uses the SOAP 1.1 envelope namespace, never SOAP_12_ENV.
        return new QName(Namespace.SOAP_11_ENV, local );
    }
    
    
    /**
     * Construct a QName for the tag name of an element, taking into account that 
     * it could be either a namespace-qualified name or a non-namespace-qualified one.
     */
    public static QName fromTagName(Element elm)
    {
        QName tagName;
        String ns = elm.getNamespaceURI();
        // Elements created without namespace support have a null local name, so the full tag name
        // is used, prefix included.
        if (ns != null)
            tagName = new QName(ns, elm.getLocalName());
        else
            tagName = new QName(null, elm.getTagName());
        return tagName;
    }
        
    /**
     * Implement the QNameComparable function for direct comparisons
     * of this qname to other namespace, locaname pairs, such as pairs
     * of QNames from different classes.
     * @param namespace is the URI representing the namespace of the other QName
     * @param localname is the localname of the other QName
     * @return true if the QNames are equal
     */
    public boolean isQNameEqual(String namespace, String localname)
    {
        if (! localname.equals(this.localname))
            return false;
       
        if (this.namespace == null)
            return namespace  == null;
        else
            return this.namespace.equals(namespace);
    }
    
    /**
     * An exception thrown when a prefix is used that does not have a namespace definition.
     */
    public static class UnknownNamespaceException extends Exception
    {
        private String prefix;
        private String qname;
        
        /**
         * Constructs a UnknownNamespaceException.
         * @param prefix is the namespace prefix that could not be resolved.
         * @param qname is the qualified name containing the prefix.
         */
        UnknownNamespaceException(String prefix, String qname)
        {
            // Package-private, so this exception is created only inside this package.
            super("Unknown namespace prefix \"" + prefix + "\" in qualified name \"" + qname + "\".");
            this.prefix = prefix;
            this.qname = qname;
        }
        
        /**
         * Return the prefix part of the qname that could not be resolved.
         */
        public String getPrefix()
        {
            return prefix;
        }
        
        /**
         * Return the qualified name containing the unresolved prefix.
         */
        public String getQname()
        {
            return qname;
        }
        
    }

    /**
     * Compares Comparable objects such as QNames, ordering nulls first.
     * This can be used for sorting groups of QName-indexed objects by namespace.
     */
    public static class NamespaceComparator
        implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Comparable c1 = (Comparable)o1;
            Comparable c2 = (Comparable)o2;
            
            // The same reference, including two nulls, compares as 0, and nulls sort first.
            // Non-null arguments must be Comparable or the casts throw ClassCastException.
            if (c1 == c2)
                return 0;
            if (c1 == null)
                return -1;
            if (c2 == null)
                return 1;
                
            return (c1.compareTo(c2));
        }
    }
}
