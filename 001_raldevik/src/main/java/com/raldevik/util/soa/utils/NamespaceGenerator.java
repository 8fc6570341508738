/*
 * Hands out XML namespace prefixes. A namespace URI is looked up first in the caller's preferred
 * map, then in a lazily built generated map, and otherwise gets a new numbered prefix that later
 * calls reuse. MappingIterator walks the preferred entries and then the generated ones, and both
 * definition helpers use it to emit xmlns declarations, either as DOM attributes or as a text
 * fragment. The iterator takes the maps' iterators when it is created, so all prefixes, including
 * the xsi prefix that the xsi:type helpers register, must be requested before the definitions are
 * written.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Keeps namespace-to-prefix mappings: the preferred mappings passed in by the caller, along with
 * any additional mappings generated for namespaces that weren't explicitly mapped.
 * Generated prefixes are built from a fixed base string followed by a sequence number.
 */
public class NamespaceGenerator extends PropertyDataHolder.Owner
{
    /**
     * A generated prefix is this base followed by the counter, so the first three unmapped
     * namespaces get pfx1, pfx2 and pfx3.
     */
    private static final String PREFIX_BASE = "pfx";

    /**
     * Namespace URI to prefix, copied from the caller; it stays null when no map was given, and
     * getXsiTypeAttrValue adds the xsi entry to it.
     */
    private Map preferred;
    /**
     * Namespaces that received a numbered prefix; the map is created the first time the preferred
     * map can't answer a lookup.
     */
    private Map generated;

    private static TextManager errors = Package.errors;
    /**
     * Incremented before each use, so numbering starts at 1, and never decremented, so two
     * generated prefixes never repeat.
     */
    private int seq;

    public NamespaceGenerator()
    {
        this(null);
    }

    public NamespaceGenerator(Map prefMap) throws IllegalArgumentException
    {
        if (prefMap != null) {
            preferred = new HashMap(prefMap);

            // verify that there aren't multiple named entities that map to the same prefix.
            // Otherwise, we wouldn't know which prefix to use.
            Collection prefixes = prefMap.values();
            // The check compares the count of values with the count of distinct values: with
            // {urn:a=x, urn:b=x} there are 2 values but 1 distinct, so construction fails.
            Set unique = new HashSet(prefixes);
            if (unique.size() < prefixes.size()) {
                throw new IllegalArgumentException(
                    errors.getText("duplicate-prefix-assignments")
                );
            }
        }
    }

    public String getPrefix(String ns)
    {
        String result = null;

        if (preferred != null) {
            result = (String)preferred.get(ns);
        }

        if (result == null) {
            // A map created here is empty, so the lookup is skipped and a prefix is generated
            // below.
            if (generated == null) {
                generated = new HashMap();
            } else {
                result = (String)generated.get(ns);
            }
        }

        // For example, with no preferred map the first call for urn:a returns pfx1, and the next
        // call for urn:a finds pfx1 in generated instead of making pfx2.
        if (result == null) {
            // we need to generate one
            ++seq;
            result = PREFIX_BASE + seq;
            generated.put(ns, result);
        }

        return result;
    }

    public MappingIterator iterator()
    {
        return new MappingIterator(this);
    }

    public void addNamespaceDefinitions(Element elm)
    {
        MappingIterator iter = iterator();

        while (iter.hasNext()) {
            Mapping m = iter.next();
            // Each mapping becomes a namespace declaration attribute on the given element.
            DOM.addNamespaceAttr(elm, m.getPrefix(), m.getUri());
        }
    }

    /**
     * For the mapping urn:a to a, this yields ` xmlns:a="urn:a"`; the leading space lets the
     * result follow an element name or an earlier attribute.
     */
    public String getNamespaceDefinitionsFragment()
    {
        MappingIterator iter;
        StringBuffer buf = new StringBuffer();

        iter = iterator();

        while (iter.hasNext()) {
            Mapping m = iter.next();
            buf.append(" xmlns:");
            buf.append(m.getPrefix());
            buf.append("=\"");
            buf.append(m.getUri());
            buf.append('"');
        }

        return buf.toString();
    }

    public String getXsiTypeAttribute(QName type)
    {
        StringBuffer attrVal = new StringBuffer();

        // The result has the form ` xsi:type="pfx1:Foo"`, with the value built by
        // getXsiTypeAttrValue.
        attrVal.append(" xsi:type=\"");
        attrVal.append(getXsiTypeAttrValue(type));
        attrVal.append('"');

        return attrVal.toString();
    }

    public String getXsiTypeAttrValue(QName type)
    {
        String pfx;
        StringBuffer attrVal = new StringBuffer();

        // getPrefix runs before the xsi registration below, which ensures that generated is
        // non-null whenever preferred is null.
        pfx = getPrefix(type.getNamespace());

        if (preferred != null) {
            // Registering xsi here makes the xmlns:xsi declaration appear in later definition
            // output; a type in urn:t with no preferred prefix gives pfx1:Foo.
            preferred.put("http://www.w3.org/2001/XMLSchema-instance", "xsi");
        } else {
            // if we somehow didn't have any preferred mappings yet, we know we've already asked
            // for a prefix, so generated must exist by now.
            generated.put("http://www.w3.org/2001/XMLSchema-instance", "xsi");
        }

        attrVal.append(pfx);
        attrVal.append(':');
        attrVal.append(type.getLocalname());

        return attrVal.toString();
    }

    public static class Mapping
    {
        private String prefix;
        private String uri;

        public Mapping(String pfx, String ns)
        {
            prefix = pfx;
            uri = ns;
        }

        public String getPrefix()
        {
            return prefix;
        }

        public String getUri()
        {
            return uri;
        }
    }

    /**
     * Yields every preferred mapping and then every generated one.
     */
    public static class MappingIterator
    {
        private Iterator preferredIter;
        private Iterator generatedIter;
        private boolean usePreferred;

        public MappingIterator(NamespaceGenerator parent)
        {
            if (parent.preferred != null) {
                preferredIter = parent.preferred.entrySet().iterator();
            }

            if (parent.generated != null) {
                generatedIter = parent.generated.entrySet().iterator();
            }

            usePreferred = (preferredIter != null);
        }

        public boolean hasNext()
        {
            boolean result = false;

            // Once the preferred entries run out, the flag is cleared so that later calls go
            // straight to the generated entries.
            if (usePreferred) {
                if (preferredIter.hasNext()) {
                    result = true;
                } else {
                    usePreferred = false;
                }
            }

            if (!result && generatedIter != null) {
                result = generatedIter.hasNext();
            }

            return result;
        }

        public Mapping next()
        {
            Map.Entry nextEntry = null;
            Mapping nextMapping;

            if (usePreferred && preferredIter.hasNext()) {
                nextEntry = (Map.Entry)preferredIter.next();
            }

            if (nextEntry == null) {
                usePreferred = false;

                // With no generated map, running past the preferred entries ends the iteration
                // with NoSuchElementException.
                if (generatedIter == null) {
                    throw new NoSuchElementException();
                }

                nextEntry = (Map.Entry)generatedIter.next();
            }

            // Map entries are URI to prefix, so the value becomes the Mapping's prefix and the key
            // becomes its URI.
            nextMapping = new Mapping((String)nextEntry.getValue(), (String)nextEntry.getKey());

            return nextMapping;
        }
    }
}
