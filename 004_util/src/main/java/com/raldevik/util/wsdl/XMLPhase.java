/*
 * Phase extension for operations of an XML binding. getPart supplies the message part that
 * XMLOperation.isDefaultOperation inspects. checkXMLPhase reports an error through the reader
 * unless the phase's message has exactly one part and that part names an element.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * An extension representing a Phase of an Operation of a
 * RaldeVik XML Binding.
 */
public class XMLPhase extends PhaseExtension {

    protected XMLPhase(XMLOperation op, Phase p) {
        super(op, p);
    }

    protected XMLPhase(WSDLReader reader, XMLOperation op, Element elm) {
        super(reader, op, elm);
    }


    void setPhase(WSDLReader reader, Phase phase) {
        super.setPhase(reader, phase);

        phase.getMessage();
    }

    /**
     * Returns null when there is no message or the message has no parts; otherwise it returns the
     * first part in the collection's iteration order.
     */
    public Part getPart() {
        Message m = phase.getMessage();
        if (m == null)
            return null;

        Collection parts = m.getParts();
        if (parts == null || parts.size() == 0)                          
            return null;

        return (Part)parts.iterator().next();  
    }

    public void checkXMLPhase(WSDLReader reader) {
        Message m = phase.getMessage();

        // A phase with no message is not checked and reports nothing.
        if (m == null)
            return;

        Collection parts = m.getParts();
        String errId = null;

        // Example: two parts give xml-op-multi-parts; one part with an element gives no error.
        if (parts.size() == 0)
            errId = "xml-op-no-parts";
        else if (parts.size() > 1)
            errId = "xml-op-multi-parts";
        else {
            Part p = (Part)parts.iterator().next();
            if (p == null) 
                errId = "xml-op-no-parts";
            else if (p.getElement() == null)
                errId = "xml-op-not-element";
        }

        // The report names the binding, the message and the operation.
        if (errId != null) {
            reader.reportErrorWithID(ErrorList.ERROR, null, null,
                                     errId,
                                     new Object[] { owningOpExt.getBinding().getName(),
                                                    m.getName(),
                                                    owningOpExt.getOperation().getName()}
                                     );
        }
    }
}
