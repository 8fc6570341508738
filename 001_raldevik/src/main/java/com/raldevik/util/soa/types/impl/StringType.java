/*
 * Wraps one string as an IStringType data class, built empty, from a values map handed to
 * StringType_Base, or from an initial string, with toString returning that string.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.soa.types.IStringType;

import java.util.Map;

/**
 * Implementation of IStringType data class.
 */
public class StringType
    extends StringType_Base
    implements IStringType
{
    public StringType(Map valuesMap)
    {
        super(valuesMap);
    }
    
    public StringType()
    {
    }
    
    public StringType(String s)
    {
        setTheString(s);
    }

    
    /**
     * Returns the wrapped string.
     */
    public String toString()
    {
        return getTheString();
    }
}
