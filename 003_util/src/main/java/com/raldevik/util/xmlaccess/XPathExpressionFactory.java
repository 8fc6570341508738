package com.raldevik.util.xmlaccess;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.transform.TransformerException;

/**
 * Factory to construct XPathExpression objects.  A CustomFactory can
 * additionally apply preprocessors to the expression text before parsing.
 *
 *
 */


public final class XPathExpressionFactory
{
    private XPathExpressionFactory() { }


    /**
     * With allowInvalid true, a parse error does not throw. The expression reports isValid false
     * and fails when executed.
     */
    public static XPathExpression create(
        String str, NamespaceResolver resolver, boolean allowInvalid )
            throws TransformerException
    {
        return
            new XPathExpressionImpl
                ( str, resolver, allowInvalid );
    } // create

    public static XPathExpression create(
        String str, NamespaceResolver resolver )
            throws TransformerException
    {
        // Invalid text throws a TransformerException.
        return create(str,resolver,false);
    } // create


    /**
     * An interface that is used to implement preprocessor behavior in XPath
     * expression parsing.
     */
    public static interface XPathPreprocessor
    {

        String preprocess
            ( String s, NamespaceResolver ns ) throws TransformerException;

    } // interface XPathPreprocessor

    /**
     * CustomFactory allows parts of the XPath expression factory to be
     * customized through preprocessors.
     */
    public static class CustomFactory
    {
        /**
         * A hash set, so preprocessors run in no defined order and adding the same one twice keeps
         * one entry.
         */
        private Set xpathPreprocessors = new HashSet();

        /**
         * Add a preprocessor for XPath expressions.  The preprocessor is
         * local to the lifetime of this factory.
         */
		public void addPreprocessor( XPathPreprocessor p )
		{
		    // Guarded by the set itself, so an add cannot disturb the iteration in create.
		    synchronized ( xpathPreprocessors )
			{
                xpathPreprocessors.add( p );
			}

		} // addPreprocessor

		/**
		 * Same binding as for XPathExpressionFactory static method, but this
         * method applies the registered preprocessors prior to parsing.
         */
		public XPathExpression create
            ( String str, NamespaceResolver resolver )
                throws TransformerException
		{
		    synchronized ( xpathPreprocessors )
			{
    			Iterator iter = xpathPreprocessors.iterator();
                while ( iter.hasNext() )
                {
                	XPathPreprocessor preprocessor =
                    	(XPathPreprocessor) iter.next();

    				// Each preprocessor gets the previous one's output; an exception aborts
    				// creation.
    				str = preprocessor.preprocess( str, resolver );
                }
    		}

			// Parsed outside the lock; invalid text still throws here.
			return
               XPathExpressionFactory.create( str, resolver );
		} // create

    } // class CustomFactory

} // class XPathExpressionFactory
