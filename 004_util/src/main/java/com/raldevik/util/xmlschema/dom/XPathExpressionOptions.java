package com.raldevik.util.xmlschema.dom;

/**
 * Options for controlling the form of the authored jXPath Expressions
 * from a dom tree
 */
public class XPathExpressionOptions {
    /**
     * Both options default to true, so an options object with no setter calls asks for SOAP
     * encoding support and expressions that start at the document root.
     */
    private boolean _soapEncodingSupported = true;
    private boolean _useEntireDocument     = true;

    /**
     * Designate whether the expressions produced should support
     * SOAP RPC encoding information.
     * @param soapEncodingSupported default <b>true</b>.
     */
    public void setSoapEncodingSupported(boolean soapEncodingSupported) {
        _soapEncodingSupported = soapEncodingSupported;
    }

    public boolean isSoapEncodingSupported() {
        return _soapEncodingSupported;
    }

    /**
     * Create jXpath expressions from document root.
     * @param useEntireDocument if <b>true</b> create expression starting
     *        at the entire document. Default <b>true</b>.
     */
    public void setUseEntireDocument(boolean useEntireDocument) {
        _useEntireDocument = useEntireDocument;
    }

    public boolean isUseEntireDocument() {
        return _useEntireDocument;
    }
}
