/*
 * Contract for a WS-Policy ExactlyOne data class. It holds one typed list of its members, readable
 * and replaceable as a whole, and can be filled from another instance of the same contract.
 */
package com.raldevik.util.soa.wspolicy;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

public interface IWSPExactlyOne extends DataClass {

    /**
     * Schema type name in the 2004/09 WS-Policy namespace, identifying this data class during
     * serialization.
     */
    public static final QName s_schemaType = new
            QName("http://schemas.xmlsoap.org/ws/2004/09/policy",
                 "WSPExactlyOne");

    public TypedList getAll();
    public void setAll(TypedList theall);

    /**
     * Fills this object from src; the deserializer, values map and persistence-state flag are
     * handed through to the copying machinery.
     */
    public void copyFrom(Deserializer deser, java.util.Map valuesMap, IWSPExactlyOne src, int clonePersistenceState) throws SerializationException;
}
