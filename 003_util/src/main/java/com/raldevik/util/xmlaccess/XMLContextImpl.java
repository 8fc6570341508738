/*
 * Abstract base for context implementations that supplies the shared plumbing. Evaluating a named
 * expression forwards to a settable expression manager, and fails with a TransformerException
 * while no manager is set. Each two-argument transform method calls its abstract three-argument
 * form with null parameters, so a subclass implements only the parameterized transforms and gets
 * the shorter forms for free.
 */
package com.raldevik.util.xmlaccess;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

/**
 * Provides methods common to XML context implementations: evaluation of
 * named expressions through an expression manager, and default forms of
 * the XSLT transform operations that convert to various types.
 *
 */

public abstract class XMLContextImpl
    implements XPathExpressionManager
{
    /**
     * Null until setExpressionManager is called, so evaluate(QName) only works after a manager has
     * been installed.
     */
    private XPathExpressionManager m_exprManager;

    private static TextManager errors = Package.errors;

    public XPathExpressionManager getExpressionManager()
    {
        return m_exprManager;
    }

    public void setExpressionManager( XPathExpressionManager mgr )
    {
        m_exprManager = mgr;
    }

    /**
     * The manager is checked first so that a missing manager gives a TransformerException naming
     * the expression rather than a NullPointerException.
     */
    public XPathObject evaluate( QName exprName ) throws TransformerException
    {
        checkExprManager(exprName);

        return m_exprManager.evaluate(exprName);
    } // evaluate


    /**
     * Passing null as params means no parameters, so each short form behaves like the full form
     * with an empty parameter set.
     */
    public Node transform( XSLTTransformer transformParam, Node node )
        throws TransformerException
    {
        return transform(transformParam, node, null);
    } // transform


    public DocumentInstance transformToDocument( XSLTTransformer transformParam,
            Node node ) throws TransformerException
    {
        return transformToDocument(transformParam, node, null);
    } // transformToDocument


    public InputStream transformToStream( XSLTTransformer transform, Node node )
        throws TransformerException
    {
        return transformToStream(transform, node, null);
    } // transformToStream


    public byte[] transformToBytes( XSLTTransformer transform, Node node )
        throws TransformerException
    {
        return transformToBytes(transform, node, null);
    } // transformToBytes


    /**
     * Subclasses implement these four; the two-argument forms above route here with null params.
     */
    public abstract Node transform( XSLTTransformer transformParam,
                                    Node node, Map params )
        throws TransformerException;

    public abstract DocumentInstance transformToDocument( XSLTTransformer
                                transformParam,
                                Node node,
                                Map params )
        throws TransformerException;

    public abstract InputStream transformToStream( XSLTTransformer transformParam,
                                 Node node,
                                 Map params )
        throws TransformerException;

    public abstract byte[] transformToBytes( XSLTTransformer transformParam,
                                 Node node,
                                 Map params )
        throws TransformerException;
    
    /**
     * The message comes from the package TextManager, with the requested expression name as its
     * one argument.
     */
    private void checkExprManager(QName exprName)
            throws TransformerException
    {
        if (m_exprManager == null) {
            throw new TransformerException(errors.getText("XMLContext-Transformer-Exception",
                    new Object[] {exprName}));
        }
    }

} // class XMLContextImpl
