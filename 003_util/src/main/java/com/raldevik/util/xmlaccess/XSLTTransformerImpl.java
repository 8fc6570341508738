/*
 * Runs XSLT transforms through one wrapped JAXP Transformer, which the transform path casts to
 * Xalan's TransformerImpl. Each doTransformTo method wraps the input in a DOMSource and picks a
 * result target: a new DOM document, a byte stream, a byte array or a string. Each then calls
 * transform, which optionally locks on this object before calling performTransform.
 * performTransform installs the document finder and its namespace context on Xalan's XPath
 * context, replaces the stylesheet parameters with the vars map, runs the transform, and then
 * restores the earlier namespace context. Output properties and tracing are passed straight
 * through to the wrapped transformer.
 */
package com.raldevik.util.xmlaccess;

import org.apache.xalan.trace.PrintTraceListener;
import org.apache.xalan.trace.TraceManager;
import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xpath.XPathContext;
import com.raldevik.util.ByteOutputStream;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.FunctionManager;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The default engine uses the Xalan TransformerImpl to perform the transforms.
 */
class XSLTTransformerImpl extends AbstractXSLTTransformer {

    private static boolean _apDoNotTranslate;
    /* The transformer holding the translated representation of the xslt. */
    private Transformer m_transform;
    /**
     * Read on every transform call; when true, calls are serialized on this object's monitor so
     * parallel callers do not use the wrapped Transformer at the same time.
     */
    private boolean m_isSync = false;

    XSLTTransformerImpl(Transformer transform) {
        m_transform = transform;
    }

    /**
     * Do the real transform.
     */
    @Override
    Node doTransform(Node inNode, DocumentFinder finder, Map vars)
            throws TransformerException {
        // The DOMResult is seeded with a fresh empty document, so res.getNode() returns that
        // document, now holding the transform output.
        DOMResult res = new DOMResult(DocumentInstanceFactory
                .newDocument());
        transform(new DOMSource(inputNode(inNode)), res, finder, vars);
        return res.getNode();
    }

    /**
     * Do the real transform and get back a document instance.
     */
    @Override
    DocumentInstance doTransformToDocument(Node inNode, DocumentFinder finder,
            Map vars) throws TransformerException {
        DOMResult res = new DOMResult(DocumentInstanceFactory
                .newDocument());
        transform(new DOMSource(inputNode(inNode)), res, finder, vars);
        // The result node is the document handed to the DOMResult above, so the cast to Document
        // holds.
        return DocumentInstanceFactory.create((Document) res.getNode(), false);
    }

    @Override
    InputStream doTransformToStream(Node inNode, DocumentFinder finder, Map vars)
            throws TransformerException {
        // The transform serializes into bos, and the caller reads that output back through the
        // input stream returned below.
        ByteOutputStream bos = new ByteOutputStream();

        StreamResult res = new StreamResult(bos);
        transform(new DOMSource(inputNode(inNode)), res, finder, vars);
        return bos.getInputStream();
    }

    @Override
    byte[] doTransformToBytes(Node inNode, DocumentFinder finder, Map vars)
            throws TransformerException {
        // A byte target means the serializer encodes the output itself, using the encoding output
        // property in effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult res = new StreamResult(baos);
        transform(new DOMSource(inputNode(inNode)), res, finder, vars);
        return baos.toByteArray();
    }

    @Override
    String doTransformToString(Node inNode, DocumentFinder finder, Map vars)
            throws TransformerException {
        // Serializing to a Writer produces characters directly, so the returned string holds the
        // whole output with no byte encoding step.
        StringWriter writer = new StringWriter();
        StreamResult res = new StreamResult(writer);
        transform(new DOMSource(inputNode(inNode)), res, finder, vars);
        return writer.toString();
    }

    @Override
    public boolean addTracePrintWriter(PrintWriter pw) {
        // Tracing uses Xalan's trace manager, so a null writer or any other Transformer type
        // returns false and changes nothing.
        if (pw != null && m_transform instanceof TransformerImpl) {
            TraceManager tm;
            try {
                TransformerImpl impl = (TransformerImpl) m_transform;
                tm = impl.getTraceManager();
                PrintTraceListener tracer = new PrintTraceListener(pw);
                // Turns on tracing of element events for this listener, in addition to its default
                // trace output.
                tracer.m_traceElements = true;
                tm.addTraceListener(tracer);
                return true;
            } catch (TooManyListenersException tmle) {
                ;
            }
        }
        return false;
    }

    /*
     * Run the transform, synchronizing on this transformer when requested.
     */
    private void transform(Source src, Result res, DocumentFinder finder,
            Map vars) throws TransformerException {
        // Taking the lock only when requested avoids monitor cost for single-threaded use; the
        // flag is checked on each call.
        if (m_isSync) {
            synchronized (this) {
                performTransform(src, res, finder, vars);
            }
        } else {
            performTransform(src, res, finder, vars);
        }
    }

    private void performTransform(Source src, Result res,
            DocumentFinder finder, Map vars) throws TransformerException {
        // Both casts bind this method to Xalan: a finder of another type or a Transformer that is
        // not a TransformerImpl raises ClassCastException before any parameters are set.
        final JavaDocumentFinder javaFinder = (JavaDocumentFinder) finder;
        XPathContext ctx = ((TransformerImpl) m_transform).getXPathContext();
        XPathContext oldNsCtx = null;

        // the document finder may be null; otherwise use it for this
        // transform
        if (javaFinder != null) {
            FunctionManager.setDocumentFinder(ctx, javaFinder);
            // setNamespaceContext returns the context it replaced; that value is kept so the
            // finally block can restore it even if the transform throws.
            oldNsCtx = javaFinder.setNamespaceContext(ctx);
        }

        try {
            // Parameters persist on a Transformer between runs, so they are cleared first;
            // otherwise a variable set in an earlier call would still apply when vars leaves it
            // out.
            m_transform.clearParameters();
            // set variables
            if (vars != null) {
                for (Iterator iter = vars.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // Keys must be QNames; node-sets are passed to the transformer as DOM nodes.
                    QName vname = (QName) entry.getKey();

                    // Each QName key becomes the parameter name in its TrAX string form, and
                    // XPathObjectFactory converts the value into the object handed to Xalan.
                    m_transform.setParameter(vname.toTraxString(), XPathObjectFactory.toForeignValue(entry.getValue()));
                }
            }

            m_transform.transform(src, res);
        } finally {
            if (javaFinder != null) {
                // Runs whether or not the transform throws, so the finder is left with the
                // namespace context it had before this transform.
                javaFinder.setNamespaceContext(oldNsCtx);
            }
        }
    }

    @Override
    public void setOutputProperties(Properties oformat)
            throws IllegalArgumentException {
        // Delegates to the wrapped Transformer, so validation and the rule that these override
        // stylesheet settings are those of JAXP.
        m_transform.setOutputProperties(oformat);
    }

    @Override
    public Properties getOutputProperties() {
        return m_transform.getOutputProperties();
    }

    @Override
    public void setOutputProperty(String name, String value)
            throws IllegalArgumentException {
        m_transform.setOutputProperty(name, value);
    }

    @Override
    public String getOutputProperty(String name)
            throws IllegalArgumentException {
        return m_transform.getOutputProperty(name);
    }

    @Override
    public void setSynchronized(boolean sync) {
        // Only stores the flag; the flag is consulted at the start of each later transform call.
        m_isSync = sync;
    }
}
