package com.raldevik.util.xmlaccess;

import javax.xml.transform.TransformerConfigurationException;

/**
 * A compiled stylesheet; each newTransformer call yields a separate transformer.
 */
public interface XSLTTemplates {
    /**
     * Creates a new XSLTTransformer instance.
     *
     * @return a new XSLTransformer instance.
     */
    XSLTTransformer newTransformer() throws TransformerConfigurationException;
}
