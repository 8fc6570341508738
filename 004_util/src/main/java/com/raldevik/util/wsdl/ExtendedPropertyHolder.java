package com.raldevik.util.wsdl;

import java.util.Map;

/**
 * The interface <code>ExtendedPropertyHolder</code> is added to any
 * class which wants to have its instances support optional runtime
 * properties. Extended properties are key/value pairs which store
 * anything from anywhere which we think is valuable.
 */
public interface ExtendedPropertyHolder
{
    /**
     * Retrieve a map of additional properties associated with the implemented object.
     * The map key is of type <code>String</code> and the type of the value
     * of the property is defined of the implementing interface.
     *
     * @return a <code>Map</code> object.
     */
    Map getExtendedProperties();


}
