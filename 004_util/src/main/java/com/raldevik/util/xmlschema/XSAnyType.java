package com.raldevik.util.xmlschema;

/** Wildcard XML Schema Type */
public interface XSAnyType extends XSType
{
}
