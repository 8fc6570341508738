package com.raldevik.util.xmlaccess;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * Interface implemented by an XSLTransformer. This allows new transform to be
 * new'd up from here for subsequent transforms. It also provides the ability to
 * do trace printing from the transform.
 */
public interface XSLTTransformer {

    /**
     * Set whether some reasonable sycnching should be used on this transformer.
     * WARNING: should be called before the first use of this transformer
     * otherwise has no effect (it is implemented this way so automatic use of
     * synchronization does not slow down the performance of a transformer that
     * is sure to be used in a single threaded context).
     *
     * @param sync whether to synchronize this tranformer.
     */
    void setSynchronized(boolean sync);

    /**
     * Sets the output serialization properties. These properties will override
     * any similar settings from the stylesheet. Only properties in the
     * "http://www.w3.org/TR/xslt#output" namespace will be passed through,
     * other properties will be ignored.
     *
     * @param oformat A set of output properties that will be used to override
     *        any of the same properties in effect for the transformation.
     * @throws IllegalArgumentException May be thrown if the input properties
     *         contain unrecognized values for known properties
     * @see #getOutputProperties
     */
    void setOutputProperties(Properties oformat)
            throws IllegalArgumentException;

    /**
     * Returns a copy of the current output properties. Modification of this
     * object will have no effect on the output properties used in this
     * transform.
     *
     * @return a copy of the set of current output properties
     * @see #setOutputProperties
     */
    Properties getOutputProperties();

    /**
     * Sets an individual output serialization property. This setting will
     * override any similar setting from the stylesheet. Only properties in the
     * "http://www.w3.org/TR/xslt#output" namespace will be passed through,
     * other properties will be ignored; properties not defined by XSLT are
     * ignored.
     *
     * @param name A non-null String that specifies an output property name,
     *        which may be namespace qualified.
     * @param value The non-null string value of the output property.
     * @throws IllegalArgumentException May be thrown if the name is invalid or
     *         if the value is not valid for this property.
     * @see #getOutputProperty
     */
    void setOutputProperty(String name, String value)
            throws IllegalArgumentException;

    /**
     * Returns the effective value of an output property in effect for this
     * transformer, whether the property as explicitly set by calling
     * setOutputProperty or setOutputProperties, or defaulted from the
     * stylesheet.
     *
     * @param name A non-null String that specifies an output property name,
     *        which may be namespace qualified.
     * @return the value of the output property, which may not be equal to the
     *         value set in the underlying Transformer object.
     * @throws IllegalArgumentException May be thrown if the property is not
     *         recognized.
     * @see #setOutputProperty
     */
    String getOutputProperty(String name) throws IllegalArgumentException;

    /**
     * Cause tracing mechanism to be used. This facility is not officially
     * supported by the APIs and depends on the implementation of the underlying
     * transformation engine (for now, the xalan engine).
     *
     * @param pw The print writer to which trace info should be sent.
     * @return Whether the trace writer was added (it can only be added once).
     */
    boolean addTracePrintWriter(PrintWriter pw);
}
