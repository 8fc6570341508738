/*
 * Plain mutable holder that pairs a public label string with a value string.
 */
package com.raldevik.util.xmlschema;

public class MetaEnumerationObject
{
    public String label;
    public String value;
}
