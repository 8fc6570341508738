/*
 * Gives deserializing code one way to walk child nodes, whether the source is a DOM Element or the
 * current position of an XmlCursor, and the static factories pick the matching subclass. The base
 * class keeps the parent element's SAX attributes for lookups. It also supplies two prefix
 * resolvers: the iterator itself for child names, and a lazily built inner resolver that forwards
 * to getNamespaceForPrefixForParent for names read on the parent.
 */
package com.raldevik.util.soa.utils;

import org.apache.xml.utils.PrefixResolver;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.XmlCursor;

import java.io.IOException;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * An abstraction for iterating over the children of an Element
 * or of the current position of an XmlCursor.
 */
public abstract class ChildIterator
{
    public static ChildIterator createChildIterator ( Element el )
    {
        return new DOMChildIterator( el );
    }

    public static ChildIterator createChildIterator ( XmlCursor c )
        throws IOException, SAXException
    {
        return new CursorChildIterator( c );
    }

    public String getParentAttrValue ( String uri, String lname )
    {
        // SAX Attributes use the empty string for no namespace, so a null uri is mapped to it
        // before the lookup.
        return parentAttrs.getValue( (uri==null) ? "" : uri, lname );
    }

    public abstract void consume ( );
    public abstract void complete ( ) throws IOException, SAXException;
    public abstract Element getElement ( Document doc )
        throws IOException, SAXException;
    public abstract Document getDefaultDocument ( );
    public abstract QName getParent ( );
    public abstract QName getChild ( ) throws IOException, SAXException;
    public abstract String getText ( ) throws IOException, SAXException;
    public abstract Object getData ( final SOAPropertyDescriptor field,
                                     PropertyDataHolder hldr )
        throws IOException, SAXException;
    public abstract String getAttrValue ( String child, String attrName );
    public abstract void skipSDIFields ( ) throws IOException, SAXException;
    public abstract void skipPersistenceFields ( ) throws IOException, SAXException;
    public abstract ChildIterator createChild ( ) throws IOException, SAXException;

    public PrefixResolver getQNameResolver ( boolean forParent )
    {
        // For child names the iterator itself is returned. A concrete subclass that is not a
        // PrefixResolver therefore fails here with a ClassCastException.
        if ( ! forParent )
        {
            // concrete iterators are expected to be prefix resolvers themselves
            return (PrefixResolver)this;
        }
        else
        {
            // The parent resolver is built once per iterator and then reused; its creation is not
            // synchronized.
            if ( parentResolver == null )
            {
                parentResolver = new ParentPrefixResolver( );
            }
            return parentResolver;
        }
    }

    public abstract String getNamespaceForPrefixForParent ( String prefix );
    public abstract String getNamespaceForPrefix ( String prefix );
    /**
     * The context node is ignored, and lookups always go to the one-argument form.
     */
    public String getNamespaceForPrefix ( String prefix, Node context )
    {
        return getNamespaceForPrefix( prefix );
    }

    public String getBaseIdentifier ( )
    {
        return null;
    }

    protected ChildIterator ( Attributes attrs )
    {
        parentAttrs = attrs;
    }


    protected final Attributes parentAttrs;

    class ParentPrefixResolver extends NamespaceResolver
    {
        public String getNamespaceForPrefix ( String prefix )
        {
            return ChildIterator.this.getNamespaceForPrefixForParent( prefix );
        }

        public Iterator getMappings ()
        {
            // Listing mappings is not supported; the parent resolver answers only single prefix
            // lookups.
            throw new UnsupportedOperationException( );
        }
    }

   private ParentPrefixResolver parentResolver;

    /**
     * For the subclasses that are PrefixResolvers: unprefixed names stay in no namespace.
     */
    public boolean handlesNullPrefixes ()
    {
        return false;
    }
}
