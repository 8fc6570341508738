package com.raldevik.util.xmlschema;

/**
 * @see XSSchema
 * @see XSComplexType
 * @see XSSimpleType
 */
public interface XSSimpleContentExtension extends XSSimpleContent
{
}
