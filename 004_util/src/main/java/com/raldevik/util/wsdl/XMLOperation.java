/*
 * Represents one operation of an XML binding and creates XMLPhase objects for its phases. When
 * built from an element, read fills in the base operation data and then the phases.
 * XMLBinding.checkBinding calls checkXMLOperation on each operation and then asks
 * isDefaultOperation, which looks at the input phase's first part to spot an operation whose input
 * is the XML Schema "any" element.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xml.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An extension representing an Operation of a RaldeVik XML Binding.
 */
public class XMLOperation extends OperationExtension {

    /**
     * The node is cast to Element so that the base data and the phases are read from it straight
     * away.
     */
    XMLOperation(WSDLReader reader, XMLBinding owningBinding, Node elm) {
        super(owningBinding);
        read(reader, (Element)elm);
    }

    /**
     * No DOM element is read on this path; the operation data comes from the given Operation
     * through the superclass.
     */
    XMLOperation(WSDLReader reader, XMLBinding owningBinding, Operation op) {
        super(owningBinding, op);
    }

    protected PhaseExtension newPhaseExt(Phase p) {
        return new XMLPhase(this, p);
    }

    protected PhaseExtension newPhaseExt(WSDLReader reader, Element elm) {
        return new XMLPhase(reader, this, elm);
    }

    /**
     * The base read runs first, so readPhases works on an operation whose own data is already set.
     */
    protected void read(WSDLReader reader, Element elm) {
        super.read(reader, elm);
        readPhases(reader, elm);
    }


    /**
     * Get the input phase of this XML operation
     * @return the input phase
     */
    public XMLPhase getInputPhase()
    {
        // Returns the first INPUT phase in list order, or null if the operation has none.
        for (int i = 0; i < phases.size(); i++) {
            XMLPhase phase = (XMLPhase)phases.get(i);
            if (phase.getPhase().getType() == Phase.Type.INPUT) {
                return phase;
            }
        }
        return null;
    }

    /**
     * Get the output phase of this XML operation
     * @return the output phase
     */
    public XMLPhase getOutputPhase()
    {
        for (int i = 0; i < phases.size(); i++) {
            XMLPhase phase = (XMLPhase)phases.get(i);
            if (phase.getPhase().getType() == Phase.Type.OUTPUT) {
                return phase;
            }
        }
        return null;
    }


    
    public void checkXMLOperation(WSDLReader reader) {
        for (int i = 0; i < phases.size(); i++) {
            XMLPhase phase = (XMLPhase)phases.get(i);
            phase.checkXMLPhase(reader);
        }

    }

    public boolean isDefaultOperation() {
        XMLPhase ph = getInputPhase();
        if (ph == null) return false;

        Part part = ph.getPart();
        if (part == null) return false;

        QName name = part.getElement();
        if (name != null) {
            if ("http://www.w3.org/2001/XMLSchema".equals(name.getNamespace())) {
                if ("any".equals(name.getLocalname())) {
                    return true;
                }
            }
        }

        return false;
    }

}
