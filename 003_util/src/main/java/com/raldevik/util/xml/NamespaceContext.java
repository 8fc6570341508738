package com.raldevik.util.xml;

import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An object used to set and access a way to resolve namespace prefixes to 
 * namespace URIs, to make sure that the prefixes we use when writing names
 * and relative paths refer to the correct namespace.
 */
public class NamespaceContext
{
    /**
     * Kept as inverses of each other by addDecl: uris is keyed by namespace URI and prefixes by
     * prefix.
     */
    private HashMap uris = new HashMap(); // uri->prefix mappings
    private HashMap prefixes = new HashMap(); // prefix->uri mappings
    private Document owner;
    private Element declPoint;
    
    /**
     * Construct a NamespaceContext with one element point where the declarations are done.
     * If there are declarations on other elements, additional declarations will be added
     * at the declPoint as necessary.
     */
    public NamespaceContext(Element declPoint)
    {
        this.declPoint = declPoint;
        this.owner = declPoint.getOwnerDocument();
        NamespaceResolver resolver = XMLUtils.getNamespacesForElement(declPoint);
        Iterator iter = resolver.getMappings();
        // Seeds both maps with every mapping in scope at declPoint. If two prefixes share a URI,
        // whichever is iterated last is the one uris keeps.
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String pfx = (String)entry.getKey();
            String ns = (String)entry.getValue();
            uris.put(ns, pfx);
            prefixes.put(pfx, ns);
        }
    }
    
    /**
     * Construct a NamespaceContext with the given Document, which must not already
     * have a declaration point.  The root element will be created with the specified 
     * qname, and the root prefix will be declared there. 
     */
    public NamespaceContext(Document doc, String rootNS, String rootPrefix, String rootLocal)
    {
        owner = doc;
        declPoint = DOM.createElementWithNamespaceDecl(doc, rootNS, rootPrefix, rootLocal);
        // appendChild runs before the rootPrefix check, so if that check throws, doc already holds
        // the new root.
        doc.appendChild(declPoint);
        if (rootNS != null) {
            if (rootPrefix == null)
                throw new IllegalArgumentException("rootPrefix == null");
            uris.put(rootNS, rootPrefix);
            prefixes.put(rootPrefix, rootNS);
        }
    }
    
    /**
     * Return the current element declaration point for this namespace context.
     * If necessary to set namespace declarations on new elements, they can be added here.
     */
    public Element getDeclarationPoint()
    {
        return declPoint;
    }
    
    /**
     * Return the qname for a given QName, creating and recording a prefix for the
     * name's namespace URI if necessary.
     */
    public String createQValue(QName name)
    {
        // The prefix in the original name is only a suggestion. The result uses whatever prefix
        // this context has recorded for the URI.
        String ns = name.getNamespace();
        String local = name.getLocalname();
        String orig = name.getOriginalName();
        int colon = orig.indexOf(':');
        String prefix;
        if (colon > 0)
            prefix = orig.substring(0, colon);
        else
            prefix = null;
        prefix = getPrefix(ns, prefix);
        // The result always carries a prefix; this class never produces an unprefixed name.
        return prefix + ":" + local;
    }
    
    /**
     * Return the qname value for an element or attribute name,
     * creating and recording a prefix for the namespace URI if necessary.
     * @param ns is a namespace URI
     * @param qname is a name (prefix:local) to record and encode
     */
    public String createQValue(String ns, String qname)
    {
        int colon = qname.indexOf(':');
        String prefix, local;
        if (colon > 0) {
            prefix = qname.substring(0, colon);
            local = qname.substring(colon + 1);
        }
        else {
            prefix = null;
            local = qname;
        }
        // The prefix written in qname is dropped when its URI is already mapped under another
        // prefix. For example, "x:item" comes out as "ns1:item".
        prefix = getPrefix(ns, prefix);
        return prefix + ":" + local;
    }
    
    /**
     * Return the qname value for an element name,
     * creating and recording a prefix for the namespace URI if necessary.
     * @param ns is a namespace URI
     * @param inprefix is an optional prefix to use
     * @param local is the local name of an element or attribute
     */
    public String createQValue(String ns, String inprefix, String local)
    {
        String outprefix = getPrefix(ns, inprefix);
        String value = outprefix + ":" + local;
        return value;
    }
    
    /**
     * Create an element with this Context's owner document and the given namespace.
     * The given prefix will be used if a prefix for ns was not defined previously.
     */
    public Element createElement(String ns, String prefix, String local)
    {
        // With a null namespace no prefix is looked up or declared; the given prefix is passed to
        // DOM.createElement unchanged.
        if (ns != null)
            prefix = getPrefix(ns, prefix);
        return DOM.createElement(owner, ns, prefix, local);
    }
    
    /**
     * Import the specified Node (a DOM Node in another document) into this NamespaceContext's document.
     */
    public Node importNode(Node inputNode)
    {
        return XMLUtils.importNode(inputNode, owner);
    }
    
    /**
     * Return a prefix for the given namespace URI, creating and recording one if necessary,
     * based on the given inPrefix or "ns" if none is specified.  If the URI is not previously
     * assigned a prefix, the new prefix definition will be added.
     * @param ns the namespace URI to resolve into a prefix
     * @param inprefix is a suggested prefix, which may be null
     * @return a prefix to use for creating names in this namespace
     */
    private String getPrefix(String ns, String inprefix)
    {
        // Resolution order: a URI already recorded keeps its prefix and the suggestion is ignored.
        // For a new URI with no suggestion the candidates are "ns1", "ns2", "ns3" and so on. With
        // suggestion "tns" the candidates are "tns", "tns2", "tns3" and so on. The first candidate
        // not in prefixes is declared.
        String outprefix = (String)uris.get(ns);
        if (outprefix == null) {
            int num = 1;
            String test;
            if (inprefix == null) {
                inprefix = "ns";
                test = "ns1";
            }
            else
                test = inprefix;
                
            // append increasing numbers until the prefix is unused
            if (prefixes.containsKey(test)) {
                // Pre-increment means the first retry is inprefix + 2. A taken "tns" is followed
                // by "tns2", never "tns1".
                do {
                    test = inprefix + ++num;
                } while (prefixes.containsKey(test));
            }
            outprefix = test;
            addDecl(ns, outprefix);
        }
        return outprefix;
    }
    
    /**
     * Updates both maps and then writes the xmlns attribute on declPoint, so the maps and the
     * element agree. A prefix that is already mapped is overwritten in both places.
     */
    void addDecl(String ns, String prefix)
    {
        uris.put(ns, prefix);
        prefixes.put(prefix, ns);
        DOM.addNamespaceAttr(declPoint, prefix, ns);
    }

}
