/*
 * Compiles XPath text with Xalan into an XPath that is kept for repeated execution, first
 * rewriting any document or encoded-reference steps. It also records whether the compile
 * succeeded, the resolver and whether the text mentions variables. execute runs the compiled form
 * under a lock the caller supplies, installs the parameter map as global variables only when the
 * text contains '$', and wraps the Xalan result as an XPathObject. An expression built with
 * allowInvalid that fails to compile raises its error only later, on execute or getExpressionTree.
 */
package com.raldevik.util.xmlaccess;

import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XObject;
import com.raldevik.util.soap.SOAPFunctions;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.functions.Conversions;
import com.raldevik.util.xmlaccess.functions.DateFunctions;
import com.raldevik.util.xmlaccess.functions.MiscFunctions;
import com.raldevik.util.xmlaccess.functions.SequenceFunctions;
import com.raldevik.util.xmlaccess.intrinsics.GlobalVariableStack;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;
import com.raldevik.util.xpath.ExpressionNode;
import com.raldevik.util.xpath.ExpressionTree;
import com.raldevik.util.xpath.TreeTransformer;
import com.raldevik.util.xpath.XPathNode;
import com.raldevik.util.xml.Namespace;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

class XPathExpressionImpl
    implements XPathExpression
{
    private static boolean _apDoNotTranslate ;
    private static TextManager errors = Package.errors;

    /**
     * Runs at class initialization, so these function libraries are registered before any
     * constructor compiles an expression.
     */
    static
    {

        Conversions.loadFunctions();
        DateFunctions.loadFunctions();
        MiscFunctions.loadFunctions();
        SequenceFunctions.loadFunctions();
        SOAPFunctions.loadFunctions();

    } // static

    private String xpathString;
    private XPath expr;

    private NamespaceResolver initialResolver;
    private boolean isValid;
    private boolean hasParams;

    XPathExpressionImpl( String str,
                         NamespaceResolver resolver, boolean allowInvalid )
        throws TransformerException
    {
        // A null resolver is replaced here, so compile and getNamespaceResolver never see null.
        if ( resolver == null ) resolver = new NamespaceMap();

        isValid = true;

        // Validate the XPath, like any XPath.

        try {
            this.expr = compile( str, resolver );
        }
        catch (TransformerException ex) {

            // With allowInvalid the error is swallowed and expr stays null; checkValid then blocks
            // execute and getExpressionTree, while getExpression returns null.
            if (!allowInvalid)
                throw ex;

            isValid = false;

        }

        xpathString = str;
        initialResolver = resolver;
        // This is a plain character test, so "$x" sets hasParams and so does a '$' inside a string
        // literal; the flag only enables installing the params map.
        hasParams = str.indexOf('$') >= 0;
    } // XPathExpressionImpl

    /**
     * A document step (!name, document::name) or an encoded-reference step (^name,
     * encoded-ref::name) outside string literals.
     */
    private static final Pattern AXIS_STEP = Pattern.compile("!(?!=)|\\^|document::|encoded-ref::");

    /**
     * Compiles the text. One with a document or encoded-reference step is first rewritten into
     * calls of ap:documentAxis and ap:encodedRefAxis, with "ap" bound to the function namespace
     * when the resolver leaves it unbound.
     */
    private static XPath compile( String str, final NamespaceResolver resolver )
        throws TransformerException
    {
        NamespaceResolver compileResolver = resolver;
        // Quoted literals are blanked before matching, so the literal 'a!b' triggers no rewrite
        // while !doc/a does, and the pattern's lookahead keeps "!=" from counting as a document
        // step.
        if ( AXIS_STEP.matcher( str.replaceAll( "\"[^\"]*\"|'[^']*'", "" ) ).find() ) {
            ExpressionNode top = new ExpressionTree( str ).construct();
            new TreeTransformer( top, resolver ).transformTree();
            str = ((XPathNode) top).getFullName();
            // This wrapper maps an unbound "ap" prefix to Namespace.AP so the rewritten function
            // calls resolve, and any prefix the caller binds, "ap" included, keeps the caller's
            // URI.
            compileResolver = new NamespaceResolver() {
                public String getNamespaceForPrefix( String prefix ) {
                    String uri = resolver.getNamespaceForPrefix( prefix );
                    return ( uri == null && "ap".equals( prefix ) ) ? Namespace.AP : uri;
                }
                public Iterator getMappings() {
                    return resolver.getMappings();
                }
            };
        }
        // The silent listener ignores warnings and rethrows errors, so a syntax error surfaces as
        // the TransformerException the constructor catches.
        return new XPath( str, null, compileResolver,
            XPath.SELECT, SilentErrorListener.getListener() );
    }

    XPathExpressionImpl( String str, NamespaceResolver resolver )
        throws TransformerException
    {
        this(str, resolver, false);
    } // XPathExpressionImpl

    /**
     * The namespace resolver used to install a parsed expression.
     * <p/>
     * Never null; a new NamespaceMap is used when none was given.
     */
    public NamespaceResolver getNamespaceResolver()
    {
        return initialResolver;
    } // getNamespaceResolver

    /**
     * Returns the expression text originally used to parse this expression.
     */
    public String toString()
    {
        return xpathString;
    } // toString

    public boolean isValid() { return isValid; }

    XPathObject execute( XPathContext ctx,
                                int context,
                                Map params,
                                NamespaceResolver res,
                                Object dtmLock )
        throws TransformerException
    {
        XObject object;

        // checkValid, installing the global variables and execution all run under the caller's
        // lock, so callers sharing both lock and context cannot overwrite each other's params
        // between install and execution.
        synchronized ( dtmLock ) {

            checkValid();

            // A null resolver falls back to the one the expression was compiled with.
            if (res == null)
                res = initialResolver;

            if ( hasParams && params != null )
                GlobalVariableStack.setGlobalVariablesMap(ctx, params);

            object = expr.execute( ctx, context,
                    res );

        }

        // Wrapping the XObject happens after the lock is released.
        return XPathObjectFactory.create(object);

    } // execute

    XPath getExpression()
    {
        return expr;
    }

    public XPathExpression getExpressionImplementation()
    {
        return this;
    }

    /**
     * The tree is rebuilt on each call from the original text, not from the rewritten form that
     * compile produced.
     */
    public ExpressionNode getExpressionTree()
        throws TransformerException
    {
        checkValid();

        ExpressionTree tree =
            new ExpressionTree( 
                    xpathString );

        return tree.construct();
    }
    
    private void checkValid()
            throws TransformerException
    {
        if (!isValid) {
            throw new TransformerException(errors.getText("XPathExpress-Transformer-Exception"));
        }
    }

    /**
     * Warnings are dropped and errors and fatal errors are rethrown so that compilation aborts;
     * one shared instance serves every compile because it holds no state.
     */
    public static class SilentErrorListener implements ErrorListener {

        private static SilentErrorListener m_singleton =
                new SilentErrorListener();

        private SilentErrorListener() { }

        public static SilentErrorListener getListener() {

            return m_singleton;
        }

        public void warning(TransformerException exception) { }

        public void error(TransformerException exception)
            throws TransformerException
        {
           throw exception;
        }

        public void fatalError(TransformerException exception)
            throws TransformerException
        {
           throw exception;
        }
    } // class SilentErrorListener

    public int hashCode()
    {
        return super.hashCode();
    }
    
} // class XPathExpressionImpl
