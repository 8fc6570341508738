package com.raldevik.util.xmlschema;

/**
 * @see XSSimpleTypeContentList
 * @see XSSimpleTypeContentUnion
 */
public interface XSSimpleTypeContent extends XSAnnotated
{
}
