package com.raldevik.util.xmlschema;

/**
 * Enables programmatic access to a xml schema structure wildcard statement.
 * <P>
 * 
 * 
 * @see XSSchema
 */
public interface XSWildcard extends XSParticle
{
}
