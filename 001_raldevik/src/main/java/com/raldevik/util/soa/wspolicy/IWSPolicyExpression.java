/*
 * Contract for a top-level WS-Policy expression data class. It holds one ExactlyOne group,
 * optional metadata, a name, a target namespace and a raw DOM element of settings. Nested data
 * classes come through the sibling contracts, and copyFrom copies the whole state from another
 * instance.
 */
package com.raldevik.util.soa.wspolicy;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.wspolicy.extensions.IMetaData;
import com.raldevik.util.xml.QName;

import org.w3c.dom.Element;

public interface IWSPolicyExpression extends DataClass {

    /**
     * Schema type name under which the policy expression is serialized.
     */
    public static final QName s_schemaType = new
            QName("http://schemas.xmlsoap.org/ws/2004/09/policy",
                 "WSPolicyExpression");


    public IWSPExactlyOne getExactlyOne();
    public void setExactlyOne(IWSPExactlyOne theExactlyOne);
    public IMetaData getMetaData();
    public void setMetaData(IMetaData theMetaData);
    public String getName();
    public void setName(String thename);
    /**
     * Settings are kept as an untyped DOM element rather than as a data class, so their content is
     * not described by this contract.
     */
    public Element getSettings();
    public void setSettings(Element thesettings);
    public String getTargetNamespace();
    public void setTargetNamespace(String thetargetNamespace);

    /**
     * Copies every property from src into this object, passing through the deserializer and
     * persistence state.
     */
    public void copyFrom(Deserializer deser, java.util.Map valuesMap, IWSPolicyExpression src, int clonePersistenceState) throws SerializationException;
}
