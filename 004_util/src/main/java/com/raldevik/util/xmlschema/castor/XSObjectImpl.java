package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSComparator;
import com.raldevik.util.xmlschema.XSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.exolab.castor.xml.schema.QName;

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
     * A null name maps to null.
     */
    public static org.exolab.castor.xml.schema.QName toCastorQName(com.raldevik.util.xml.QName qn)
        {
        if (qn == null)
            {
            return null;
            }
        else
            {
            return new org.exolab.castor.xml.schema.QName(qn.getNamespace(), qn.getLocalname());
            }
        }

    /**
     * There is no null check here: both parts go straight to the Castor constructor.
     */
    public static org.exolab.castor.xml.schema.QName toCastorQName(String ns, String local)
        {
        return new org.exolab.castor.xml.schema.QName(ns, local);
        }

    public static com.raldevik.util.xml.QName toAPQName(org.exolab.castor.xml.schema.QName qn)
        {
        if (qn == null)
            {
            return null;
            }
        else
            {
            return new com.raldevik.util.xml.QName(qn.getNamespaceURI(), qn.getLocalName());
            }
        }

    public static com.raldevik.util.xml.QName toAPQName(org.exolab.castor.xml.schema.QName qn, boolean qualified)
        {
        if (qn == null)
            {
            return null;
            }
        else
            {
            // When qualified is false, the namespace is dropped and only the local name is kept.
            return qualified ? new com.raldevik.util.xml.QName(qn.getNamespaceURI(), qn.getLocalName()) : new com.raldevik.util.xml.QName(null, qn.getLocalName());
            }
        }

	//endregion Other Utility Methods
}
