package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSComparator;
import com.raldevik.util.xmlschema.XSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.exolab.castor.xml.schema.Schema;

/**
 * Abstract superclass of all castor-based implementations.
 */
public abstract class XSObjectImpl implements XSObject
    {

	//region XSObject Methods

    public abstract String toString(String indent);

    public String toString()
		{
		return toString("");
		}

	//endregion XSObject Methods

    //region Other Utility Methods
	public static List sort(Collection collection)
		{
		// A List argument is sorted in place and that same instance is returned, so the caller's
		// list changes. Other collections are copied first. An unmodifiable list makes
		// Collections.sort throw UnsupportedOperationException.
		final List list = collection instanceof List ? (List)collection : new ArrayList(collection);


		Collections.sort(list, new XSComparator());

		return list;
		}

    /**
     * The name of a component declared in schema s: its local name in the schema's target
     * namespace. A null name maps to null.
     */
    public static com.raldevik.util.xml.QName toAPQName(String local, Schema s)
        {
        return toAPQName(local, s, true);
        }

    /**
     * When qualified is false, the namespace is dropped and only the local name is kept.
     */
    public static com.raldevik.util.xml.QName toAPQName(String local, Schema s, boolean qualified)
        {
        if (local == null)
            {
            return null;
            }
        String ns = qualified ? s.getTargetNamespace() : null;
        return new com.raldevik.util.xml.QName((ns == null || ns.length() == 0) ? null : ns, local);
        }

    /**
     * A reference as written in schema s, "prefix:local" or "local", with its prefix resolved
     * through the namespaces declared in s. A null reference maps to null.
     */
    public static com.raldevik.util.xml.QName refToAPQName(String ref, Schema s)
        {
        if (ref == null)
            {
            return null;
            }
        int colon = ref.indexOf(':');
        String ns = s.getNamespace((colon < 0) ? "" : ref.substring(0, colon));
        return new com.raldevik.util.xml.QName((ns == null || ns.length() == 0) ? null : ns, ref.substring(colon + 1));
        }

    /**
     * Whether a name is one of schema s: in no namespace, or in its target namespace.
     */
    public static boolean inSchema(Schema s, com.raldevik.util.xml.QName qn)
        {
        return qn.getNamespace() == null || qn.getNamespace().equals(s.getTargetNamespace());
        }

    /**
     * The type name written on a declaration whose type Castor could not resolve, as
     * "prefix:local", or null. Castor keeps it only in a private field of the declaration
     * (cls), a type reference whose getName() gives that text, so the field is read by
     * reflection.
     */
    static String typeReferenceName(Object decl, Class cls, String field)
        {
        try
            {
            java.lang.reflect.Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            Object ref = f.get(decl);
            return (ref instanceof org.exolab.castor.xml.schema.XMLType) ? ((org.exolab.castor.xml.schema.XMLType) ref).getName() : null;
            }
        catch (ReflectiveOperationException e)
            {
            return null;
            }
        }

	//endregion Other Utility Methods
}
