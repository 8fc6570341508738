/*
 * Contract for a WS-Policy alternative data class. It pairs an optional metadata extension with a
 * typed list of assertions. Like its sibling contracts, it can copy its state from another
 * instance through copyFrom.
 */
package com.raldevik.util.soa.wspolicy;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.wspolicy.extensions.IMetaData;
import com.raldevik.util.xml.QName;

public interface IWSPolicyAlternative extends DataClass {

    /**
     * Schema type name in the 2004/09 WS-Policy namespace under which this data class is
     * serialized.
     */
    public static final QName s_schemaType = new
            QName("http://schemas.xmlsoap.org/ws/2004/09/policy",
                 "WSPolicyAlternative");



    /**
     * Metadata comes from the separate extensions contract, which lives in its own namespace.
     */
    public IMetaData getMetaData();
    public void setMetaData(IMetaData theMetaData);
    public TypedList getAssertions();
    public void setAssertions(TypedList theassertions);

    /**
     * Copies metadata and assertions from src into this object.
     */
    public void copyFrom(Deserializer deser, java.util.Map valuesMap, IWSPolicyAlternative src, int clonePersistenceState) throws SerializationException;
}
