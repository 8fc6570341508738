package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.QName;

/**
 * Allows extensions of XPath to map one QName value to another.
 *
 */
public interface QNameResolver
{
    /**
     * Map one QName to another.
     *
     * @param p_original the incoming QName to map
     * @return the resulting QName, or null if the incoming QName is not
     *         mapped to a new one (meaning, it is used as the "result" QName.
     */
    QName mapQName(QName p_original);

} // interface QNameResolver
