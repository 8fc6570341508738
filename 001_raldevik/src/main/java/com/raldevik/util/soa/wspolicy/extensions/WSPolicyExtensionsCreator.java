/*
 * Static factories for the metadata extension. They request an IMetaData instance from the
 * supplied creator and cast it, optionally passing a values map.
 */
package com.raldevik.util.soa.wspolicy.extensions;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.InstanceCreator;

public final class WSPolicyExtensionsCreator {
    /**
     * Private so the class cannot be instantiated.
     */
    private WSPolicyExtensionsCreator() {
    }

    public static IMetaData newMetaData(InstanceCreator ic) throws DeserializationException {

        return (IMetaData )ic.newInstance(IMetaData.class);
    }

    public static IMetaData newMetaData(InstanceCreator ic, java.util.Map valuesMap) throws DeserializationException {

        return (IMetaData )ic.newInstance(IMetaData.class, valuesMap);
    }

}
