package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Factory for XSLT transformers and templates. The nested
 * {@link CustomFactory} lets xpath preprocessors rewrite the xpath attributes
 * of a stylesheet before it is compiled.<br>
 * <code>
 * XSLTFactory.CustomFactory factory = new XSLTFactory.CustomFactory(); <br>
 * factory.addPreprocessor(preprocessor);
 * factory.newTransformer(someDoc);
 * </code>
 */
public final class XSLTFactory {

    /**
     * Compiled once, on first use, by getXPathAttrs and then shared by every CustomFactory.
     */
    static XPathExpressionImpl s_xslAttrs;     // lazy init

    static Object s_lock = new Object();

    /**
     * The xpath attrs that need to be preprocessed when applying
     * preprocessors
     */
    public static final String XPathAttrs = // ALL XPath Attribute Values
    "//xsl:apply-templates/@select  |//xsl:copy-of/@select          |"
            + "//xsl:for-each/@select         |//xsl:if/@test                 |"
            + "//xsl:key/@use                 |//xsl:number/@value            |"
            + "//xsl:param/@select            |//xsl:value-of/@select         |"
            + "//xsl:variable/@select         |//xsl:when/@test               |"
            + "//xsl:with-param/@select";

    /* Private constructor to prevent instantiation. */
    private XSLTFactory() {
    }

    /**
     * Create a new transformer from the given stylesheet document.
     *
     * @param stylesheet the document containing the stylesheet to use.
     * @throws TransformerException when an exception happens creating a
     *         transformer from the stylesheet, e.g. when the stylesheet is
     *         syntactically invalid.
     */
    public static XSLTTransformer newTransformer(Document stylesheet)
            throws TransformerException {
        return XSLTCreator.createTransformer(stylesheet);
    }

    /**
     * Create a new transformer from the given stylesheet node. A node that is
     * not a document is first copied into a new document.
     *
     * @param stylesheet A node in the document containing the stylesheet to
     *        use.
     * @throws TransformerException when an exception happens creating a
     *         transformer from the stylesheet, e.g. when the stylesheet is
     *         syntactically invalid.
     */
    public static XSLTTransformer newTransformer(Node stylesheet)
            throws TransformerException {
        // A Document is used as is; any other node is first imported into a new document.
        Document doc = (stylesheet instanceof Document) ? (Document) stylesheet
                : makeDoc(stylesheet);
        return XSLTCreator.createTransformer(doc);
    }

    /*
     * Create a Document with the given node.
     */
    private static Document makeDoc(Node node) {
        // The imported node becomes the only child of a new document, so it should be an element;
        // DOM refuses text or attribute nodes at that position.
        Document tdoc = DocumentInstanceFactory.newDocument();
        Node imported = XMLUtils.importNode(node, tdoc);
        tdoc.appendChild(imported);
        return tdoc;
    }

    /**
     * returns a new identity transformer
     */
    public static IdentityTransformer newIdentityTransformer() {
        return new IdentityTransformerImpl();
    }

    /**
     * returns a new identity transformer
     *
     * @param fixupNamespace should we fixup the namespace
     */
    public static IdentityTransformer newIdentityTransformer(
            boolean fixupNamespace) {
        return new IdentityTransformerImpl(fixupNamespace);
    }

    /**
     * Create a new templates for the given stylesheet document.
     *
     * @param stylesheet the document containing the stylesheet to use.
     * @throws TransformerException when an exception happens creating a
     *         transformer from the stylesheet, e.g. when the stylesheet is
     *         syntactically invalid.
     */
    public static XSLTTemplates newTemplates(Document stylesheet)
            throws TransformerException {
        return XSLTCreator.createTemplates(stylesheet);
    }

    /**
     * Create a new templates from the given stylesheet node. A node that is
     * not a document is first copied into a new document.
     *
     * @param stylesheet A node in the document containing the stylesheet to
     *        use.
     * @throws TransformerException when an exception happens creating a
     *         transformer from the stylesheet, e.g. when the stylesheet is
     *         syntactically invalid.
     */
    public static XSLTTemplates newTemplates(Node stylesheet)
            throws TransformerException {
        Document doc = (stylesheet instanceof Document) ? (Document) stylesheet
                : makeDoc(stylesheet);
        return XSLTCreator.createTemplates(doc);
    }

    /**
     * Builds the union expression once under s_lock, and later callers get the same compiled
     * instance. The xsl prefix is bound here because XPathAttrs uses it.
     */
    static XPathExpressionImpl getXPathAttrs() throws TransformerException {
        synchronized (s_lock) {
            if (s_xslAttrs == null) {
                NamespaceMap ns = new NamespaceMap();
                ns.add("xsl", "http://www.w3.org/1999/XSL/Transform");
                s_xslAttrs = new XPathExpressionImpl(XPathAttrs, ns);
            }
        }

        return s_xslAttrs;
    }

    /**
     * A factory for generating transformers which allows a custom preprocessor.
     * The preprocessor will have control to preprocess the xpaths before they
     * are compiled by the XPath compiler. Preprocessors should be added before
     * calling {@link #newTemplates(Document)} or
     * <code>newTransformer()</code>.
     *
     */
    public static class CustomFactory {

        /**
         * A HashSet: adding the same preprocessor twice has no effect, and preprocessors do not
         * run in the order they were added.
         */
        private Set xpathPreprocessors = new HashSet();

        /**
         * Add a preprocessor which will preprocess the xpath in the stylesheet
         *
         * @param preprocessor the preprocessor to add
         */
        public void addPreprocessor(XPathExpressionFactory.XPathPreprocessor preprocessor) {
            // Locked so that concurrent adds cannot corrupt the set.
            synchronized (xpathPreprocessors) {
                xpathPreprocessors.add(preprocessor);
            }
        }

        /**
         * @see {@link XSLTFactory#newTransformer(Node)}
         */
        public XSLTTransformer newTransformer(Document stylesheet)
                throws TransformerException {
            // The stylesheet passed in is not modified; only the copy is rewritten and compiled.
            Document copy = applyPreprocessors(stylesheet);
            return XSLTFactory.newTransformer(copy);
        }

        /**
         * @see {@link XSLTFactory#newTransformer(Node)}
         */
        public XSLTTransformer newTransformer(Node stylesheet)
                throws TransformerException {
            Document doc = (stylesheet instanceof Document) ? (Document) stylesheet
                    : makeDoc(stylesheet);
            // A non-document node is imported here, and applyPreprocessors then copies it again.
            return newTransformer(doc);
        }

        /**
         * @see {@link XSLTFactory#newTemplates(Node)}
         */
        public XSLTTemplates newTemplates(Document stylesheet)
                throws TransformerException {
            Document copy = applyPreprocessors(stylesheet);
            return XSLTCreator.createTemplates(copy);
        }

        /**
         * @see {@link XSLTFactory#newTemplates(Node)}
         */
        public XSLTTemplates newTemplates(Node stylesheet)
                throws TransformerException {
            Document doc = (stylesheet instanceof Document) ? (Document) stylesheet
                    : makeDoc(stylesheet);
            return newTemplates(doc);
        }

        /**
         * Returns a rewritten copy that holds only the document element. Nodes beside it, such as
         * top-level comments or processing instructions, are not carried over. With no
         * preprocessors the copy keeps every value unchanged.
         */
        private Document applyPreprocessors(Document stylesheet)
                throws TransformerException {
            // The same map instance is handed to every preprocessor call for this stylesheet.
            NamespaceMap map = new Namespace();
            // copy this document so we don't modify the user's stylesheet
            final Element docElm = stylesheet.getDocumentElement();
            // An empty document is returned itself, not a copy.
            if (docElm == null) {
                // if no document element, we're done
                return stylesheet;
            }
            Document copy = DocumentInstanceFactory.newDocument();
            // Deep import, so the whole stylesheet tree is duplicated into copy.
            copy.appendChild(copy.importNode(docElm, true));
            DocumentInstance inst = DocumentInstanceFactory.create(copy, false);
            // select every xsl attribute that holds an xpath
            NodeIterator attrs = inst.evaluate(XSLTFactory.getXPathAttrs())
                    .asNodeSet();

            // Attributes outside XPathAttrs, such as template match patterns, are never passed to
            // preprocessors.
            for (Attr attr; (attr = (Attr) attrs.nextNode()) != null;) {
                String val = attr.getValue();

                // Preprocessors are chained: each one gets the value the previous one returned, so
                // the final value depends on set iteration order.
                for (Iterator pres = xpathPreprocessors.iterator(); pres
                        .hasNext();) {

                    XPathExpressionFactory.XPathPreprocessor pre = (XPathExpressionFactory.XPathPreprocessor) pres.next();
                    val = pre.preprocess(val, map);
                }
                // this doesnt actually change the underlying stylesheet
                // its changes to a copy of that stylesheet,please see above
                attr.setValue(val);

            }
            return copy;
        }
    }
}
