/*
 * Wraps a compiled JAXP Templates object; each newTransformer call asks it for a fresh Transformer
 * and wraps that in a new XSLTTransformerImpl.
 */
package com.raldevik.util.xmlaccess;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;

class XSLTTemplatesImpl implements XSLTTemplates {
    private static boolean _apDoNotTranslate;
    private Templates m_templates;

    XSLTTemplatesImpl(Templates templates) {
        m_templates = templates;
    }

    public XSLTTransformer newTransformer() throws TransformerConfigurationException {
        return new XSLTTransformerImpl(m_templates.newTransformer());
    }
}
