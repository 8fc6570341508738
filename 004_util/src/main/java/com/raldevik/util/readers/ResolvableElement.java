package com.raldevik.util.readers;

import com.raldevik.util.wsdl.WSDLReader;

import org.w3c.dom.Element;

/**
 * Interface that allows resolution of referenced resources.
 */
public interface ResolvableElement {
    /**
     * Called with the WSDL reader and the DOM element to resolve references this element makes.
     */
    void resolve(WSDLReader reader, Element elem);
}
