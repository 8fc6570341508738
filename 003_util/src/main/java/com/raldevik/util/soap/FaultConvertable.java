package com.raldevik.util.soap;

import com.raldevik.util.ThrowableWithCause;
import com.raldevik.util.xml.QName;

import org.w3c.dom.Node;

/**
 * This is an optional interface that {@link com.raldevik.util.ThrowableWithCause} objects can implement to customize
 * the values returned as part of a SOAP fault.
 */

public interface FaultConvertable extends ThrowableWithCause {
    /**
     * Get the faultcode to put in a SOAP fault.
     * @return The value of the SOAP faultcode element
     */
    QName getFaultCode();

    /**
     * Get the faultstring to put in a SOAP fault.
     * @return The value of the SOAP faultstring elment
     */
    String getFaultString();

    /**
     * Write any needed information to the detail element of a SOAP fault.
     * @param detail the detail node to which the information will be written
     */
    void addFaultDetailInfo (Node detail);

    /**
     * Write any needed information to the detail element of a SOAP fault.
     * @param detail the soap creator object to which the information will be added
     */
    void addFaultDetailInfo (SOAPCreator detail);
}
