/*
 * Exposes a parsed XPath destination: its update mode, document name, whether it has child steps,
 * and its implementation.
 */
package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.QName;

public interface XPathDestination {
    
    public int getMode();
    
    public QName getDocument();
    
    public boolean hasDocument();

    public boolean hasChildSteps();
    
    public XPathDestination getDestinationImplementation();
    
}
