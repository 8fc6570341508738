/*
 * Contract for the policy metadata extension, whose single property is a raw DOM element. It lives
 * in its own namespace and can copy its state from another instance.
 */
package com.raldevik.util.soa.wspolicy.extensions;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import org.w3c.dom.Element;

public interface IMetaData extends DataClass {

    /**
     * Schema type name in the extension namespace, separate from the WS-Policy namespace.
     */
    public static final QName s_schemaType = new
            QName("http://namespace.raldevik.com/policy",
                 "MetaData");


    public Element getMetadataDocument();
    public void setMetadataDocument(Element themetadataDocument);

    public void copyFrom(Deserializer deser, java.util.Map valuesMap, IMetaData src, int clonePersistenceState) throws SerializationException;
}
