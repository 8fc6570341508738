package com.raldevik.util.xmlaccess;

import org.apache.xalan.processor.TransformerFactoryImpl;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * Creates XSLT transformers and templates from DOM documents, using
 * the Xalan TransformerFactoryImpl.
 * <p/>
 * A single XPathExpression of "/" is constructed in the static code
 * block so that the XPath support classes and functions are loaded
 * before the first transformer is built.
 *
 * @see #createTransformer(org.w3c.dom.Document)
 */

class XSLTCreator
{
    private static boolean _apDoNotTranslate ;

    private static TransformerFactory transformFactory;

    static
    {
        // One factory is shared by every transformer and template built here.
        transformFactory = new TransformerFactoryImpl();
        try
        {
            // Any failure is swallowed, so loading this class still succeeds.
            XPathExpressionFactory.create( "/", null );
        }
        catch ( Exception ex ) { }
    } // static

    private XSLTCreator() { }

    /**
     * Builds an XSLTTransformer based on a DOM Document argument.
     */
    static XSLTTransformer createTransformer( Document doc )
        throws TransformerException
    {
        // A transformer is built from the stylesheet on every call; createTemplates returns a
        // compiled form that can be reused for many transforms.
        XSLTTransformer result =
            new XSLTTransformerImpl
                ( transformFactory.newTransformer( new DOMSource( doc ) ) );
            return result;
    }

    static XSLTTemplates createTemplates( Document doc )
        throws TransformerException
    {
         XSLTTemplates result =
            new XSLTTemplatesImpl
                ( transformFactory.newTemplates( new DOMSource( doc ) ) );
            return result;
    }

} // class XSLTCreator
