package com.raldevik.util.xmlaccess;

import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides XPath expression and document transformation capabilities.
 * Such capabilities are provided in a context that can perform a few
 * basic operations:
 * <ul>
 * <li>Evaluate an XPath expression among the documents that are in
 *     context.</li>
 * <li>Evaluate an XPath destination, creating the addressed element.</li>
 * <li>Transform a specified document using XSLT transform(s).</li>
 * </ul>
 * <p/>
 * An XMLContext maintains state information necessary to perform
 * the requested operations.
 */

public interface XMLContext
{
    /**
     * Evaluates an XPath expression in this context.
     *
     * @param expression an XPath expression (with or without parameters)
     * @param params
     *        the values of parameters to be passed to the expression,
     *        as a Map (null means no parameters).
     * @param resolver the namespace resolver to use (null means the
     *        expression's own resolver).
     * @return the value computed.
     * @throws javax.xml.transform.TransformerException if the expression
     *         cannot be evaluated.
     */
    XPathObject evaluate(XPathExpression expression,
                         Map params,
                         NamespaceResolver resolver) throws TransformerException;

    /**
     * Evaluates an XPath expression (with no parameters) using the given
     * namespace resolver.
     *
     * @param expression an XPath expression
     * @param resolver   the namespace resolver to use
     * @return the value computed.
     * @see #evaluate(XPathExpression,Map,NamespaceResolver)
     */
    XPathObject evaluate(XPathExpression expression,
                         NamespaceResolver resolver) throws TransformerException;

    /**
     * Evaluates an XPath expression (with no parameters).
     *
     * @param expression an XPath expression (with no parameters)
     * @return the value computed.
     * @see #evaluate(XPathExpression,Map,NamespaceResolver)
     */
    XPathObject evaluate(XPathExpression expression) throws TransformerException;

    /**
     * Evaluates an XPath destination, making sure the addressed element exists.
     *
     * @param destination the destination to evaluate
     * @return the element addressed by the destination.
     */
    Element evaluate(XPathDestination destination) throws TransformerException;

    /**
     * Returns the document finder associated with this context.
     *
     * @return the matching document finder.
     */
    DocumentFinder getDocumentFinder();

    /**
     * Transform a node using the indicated transformer.
     *
     * @param transformer   the transform to use on the document.
     * @param node          a DOM node to be transformed
     * @return the result of the transform as a DOM node.
     */
    Node transform(XSLTTransformer transformer,
                   Node node) throws TransformerException;

    /**
     * Transform a node using the indicated transformer and parameter values.
     *
     * @param transformer   the transform to use on the document.
     * @param node          a DOM node to be transformed
     * @param params        a map of parameters to be passed to the transform (null means no params)
     * @return the result of the transform as a DOM node.
     */
    Node transform(XSLTTransformer transformer,
                   Node node, Map params) throws TransformerException;


    /**
     * Transform a node using the indicated transformer, producing a
     * document instance.
     *
     * @param transformer   the transform to use on the document.
     * @param node          a DOM node to be transformed
     * @return the result of the transform as a document instance.
     */
    DocumentInstance transformToDocument(XSLTTransformer transformer,
                                         Node node) throws TransformerException;

    /**
     * Transform a node using the indicated transformer and parameter values,
     * producing a document instance.
     *
     * @param transformer   the transform to use on the document.
     * @param node          a DOM node to be transformed
     * @param params        a map of parameters to be passed to the transform (null means no params)
     * @return the result of the transform as a document instance.
     */
    DocumentInstance transformToDocument(XSLTTransformer transformer,
                                         Node node, Map params) throws TransformerException;


    /**
     * Transform using the indicated template, producing a stream of bytes that
     * represents the output of the transform.
     *
     * @param transformer  the transform to use on the document.
     * @param node         a DOM node to be transformed
     * @return an InputStream with the output of the transform.
     */
    InputStream transformToStream(XSLTTransformer transformer,
                                  Node node) throws TransformerException;

    /**
     * Transform using the indicated template and parameter values, producing
     * a stream of bytes that represents the output of the transform.
     *
     * @param transformer   the transform to use on the document.
     * @param node          a DOM node to be transformed
     * @param params        a map of parameters to be passed to the transform (null means no params)
     * @return an InputStream with the output of the transform.
     */
    InputStream transformToStream(XSLTTransformer transformer,
                                  Node node, Map params) throws TransformerException;

    /**
     * Transform using the indicated template, producing the bytes that
     * represent the output of the transform.
     *
     * @param transformer  the transform to use on the document.
     * @param node         a DOM node to be transformed
     * @return the output of the transform as a byte array.
     */
    byte[] transformToBytes(XSLTTransformer transformer,
                            Node node) throws TransformerException;

    /**
     * Transform using the indicated template and parameter values, producing
     * the bytes that represent the output of the transform.
     *
     * @param transformer   the transform to use on the document.
     * @param node          a DOM node to be transformed
     * @param params        a map of parameters to be passed to the transform (null means no params)
     * @return the output of the transform as a byte array.
     */
    byte[] transformToBytes(XSLTTransformer transformer,
                            Node node, Map params) throws TransformerException;

    /**
     * @return the expression manager used to resolve expression-variables to
     *         expressions. This value will be null until it is set.
     */
    public XPathExpressionManager getExpressionManager();

    /**
     * Sets the expression manager to be used to resolve expression-variables to
     * expressions.
     *
     * @param mgr the expression manager to be used.
     */
    public void setExpressionManager(XPathExpressionManager mgr);
} // interface XMLContext
