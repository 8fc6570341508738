package com.raldevik.util.wsdl;

import com.raldevik.util.readers.NamedDocumentElement;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.utils.ErrorList;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class holds all the information about an operation. The Types 
 * of operations are: one-way, request-response, solicit-response,
 * and notification.
 */
public class Operation extends NamedDocumentElement {

    /** Used as the value for the faults set when there are no faults. */
    private static List NO_FAULTS = new ArrayList(0);

    /** Type of this operation. */
    private Type operationType;
    /** Input phase of this operation (may be null). */
    private Phase input;
    /** Output phase of this operation (may be null). */
    private Phase output;
    /** Fault phases of this operation. */
    private List faults = NO_FAULTS;
    /** All associated phases of this operation. */
    private List phases;
    /** PortType this operation is defined within. */
    private PortType owningPortType;
    /** If applicable, the non-standard attribute parameterOrder value. */
    private String parameterOrder;
    /** base name + input name + output name */
    private String overloadName;
    /** The value of the classification attribute */
    private String classification;
    /** True once the overload name has been set */
    private boolean overloaded = false;
    /**
     * Holds the text of the last wsdl:documentation child, and stays empty when the operation has
     * none.
     */
    private String documentation = "";

    /** 
     * Creates a new operation with its element and owner.  
     **/
    Operation(WSDLReader reader, PortType owningPortType, Element opElement) {

        super(reader, opElement);

        this.owningPortType = owningPortType;
        // Set only when an input is seen before any output. It decides between request-response
        // and solicit-response below.
        boolean inputFirst = false;

        parameterOrder = XMLUtil.getTextAttr(opElement, "parameterOrder");
        // A classification that is not a valid NCName is dropped to null without any error.
        classification = XMLUtil.getTextAttrNS(opElement,
            "http://namespace.raldevik.com/wsdlExtensions", "classification");
        if ((classification != null) &&
            !XMLUtils.isNCName(classification)) classification = null;

        for (Node child = opElement.getFirstChild();
            child != null;
            child = child.getNextSibling())
        {
            String uri = child.getNamespaceURI();
            // Only children in the WSDL 1.1 namespace count. Text nodes have no namespace and
            // extension elements have another one, so both are skipped.
            if (uri != null && uri.equals("http://schemas.xmlsoap.org/wsdl/")) {
                if (Phase.isPhaseName(child.getLocalName())) {
                    Phase phase = new Phase(reader, this, (Element)child);
                    // A repeated input or output replaces the earlier one, so only the last is
                    // kept; faults accumulate instead.
                    if (phase.getType() == Phase.Type.INPUT) {
                        //remember whether input came before output
                        if (output == null)
                            inputFirst = true;
                        input = phase;
                    } else if (phase.getType() == Phase.Type.OUTPUT) {
                        output = phase;
                    } else {
                        // The shared empty list is swapped for a private one on the first fault,
                        // so nothing is ever added to NO_FAULTS.
                        if (faults == NO_FAULTS)
                            faults = new ArrayList(4);
                        faults.add(phase);
                    }

                } else if (child.getLocalName().equals("documentation"))
                    documentation = DOM.getText(child);
            }
        }

        int numPhases = faults.size() +
            ((input == null) ? 0 : 1) +
            ((output == null) ? 0 : 1);

        phases = new ArrayList(numPhases);

        // With neither input nor output, the error is reported and operationType stays null;
        // phases then holds only the faults.
        if (input == null && output == null) {
            reader.reportErrorWithID(ErrorList.ERROR, opElement, null,
                "no-input-output", new Object[] { getName(), owningPortType.getName() });
        } else if (input != null) {
            if (output != null) {
                // Input and output keep their document order in phases, and the type follows from
                // it: input first gives request-response, output first gives solicit-response.
                if (inputFirst) {
                    phases.add(input);
                    phases.add(output);
                    operationType = Type.REQUEST_RESPONSE;
                } else {
                    phases.add(output);
                    phases.add(input);
                    operationType = Type.SOLICIT_RESPONSE;
                }
            } else {
                phases.add(input);
                operationType = Type.ONE_WAY;
            }
        } else {
            phases.add(output);
            operationType = Type.NOTIFICATION;
        }

        // Faults always follow the input and output in phases.
        phases.addAll(faults);
    }

    /**
     * After this runs, getName returns the overload form. It relies on operationType, so it must
     * run after the constructor.
     */
    void setOverload() {
        String inName = getInputName();
        String outName = getOutputName();
        overloadName = computeOverloadName(getBaseName(), inName, outName);
        overloaded = true;
    }

    /**
     * Returns the overload name built from the operation and phase names
     */
    public static String computeOverloadName(String opName, String inName, String outName) {
        // For example ("op", "opRequest", "opResponse") gives "op(opRequest,opResponse)", a null
        // outName gives "op(opRequest)", and a null inName with outName "x" gives "op(,x)".
        return opName +
        "(" + ((inName != null) ? inName : "") +
        ((outName != null) ? "," : "") +
        ((outName != null) ? outName : "") + ")";
    }

    /**
     * Returns the one phase to use to name these two operations or null.
     */
    Phase getDistinguishingPhase() {
        Phase ph;
        // Input for one-way and request-response; output for every other type, including a null
        // type.
        if (operationType == Type.ONE_WAY || operationType == Type.REQUEST_RESPONSE)
            ph = input;
        else
            ph = output;
        return ph;
    }

    void checkOverload(WSDLReader reader, Node node, Operation sibling) {
    }

    /**
     * Returns the name of the input message
     */
    String getInputName() {
        if (input == null) return null;
        String name = input.getName();
        // Without an explicit name the default depends on the type: "getQuote" becomes "getQuote"
        // for one-way, "getQuoteRequest" for request-response and "getQuoteResponse" for
        // solicit-response.
        if (name != null) return name;
        if (operationType == Type.ONE_WAY)
            return getBaseName();
        else
        if (operationType == Type.REQUEST_RESPONSE)
            return getBaseName() + "Request";
        else
            return getBaseName() + "Response";
    }

    /**
     * Returns the name of the output message
     */
    String getOutputName() {
        if (output == null) return null;
        String name = output.getName();
        // Without an explicit name: the base name for notification, base plus "Response" for
        // request-response, and base plus "Solicit" for solicit-response.
        if (name != null) return name;
        if (operationType == Type.NOTIFICATION)
            return getBaseName();
        else
        if (operationType == Type.REQUEST_RESPONSE)
            return getBaseName() + "Response";
        else
            return getBaseName() + "Solicit";
    }

    /**
     * If an overload name has been set, return it;
     * otherwise return the base name.
     */
    @Override
    public String getName() {
        // Once setOverload has run, this is the overload form, so callers comparing against the
        // plain name should use getBaseName.
        if (overloadName != null) return overloadName;
        return super.getName();
    }

    /**
     * Returns the same as getName when overloading isn't
     * an issue.
     */
    public String getBaseName() {
        return super.getName();
    }

    /** Returns the type of this operation. */
    public Type getType() {
        return operationType;
    }

    /** Returns the input message for this operation, may be null. */
    public Phase getInput() {
        return input;
    }

    /** Returns output message for this operation, may be null. */
    public Phase getOutput() {
        return output;
    }

    public PortType getPortType() {
        return owningPortType;
    }

    public String getDocumentation() {
        return documentation;
    }

    /** Returns a Collection of fault phases for this operation. */
    public Collection getFaults() {
        // The field itself is returned, so callers must not modify it; with no faults it is the
        // list shared by every Operation.
        return faults;
    }

    /**
     * Returns the fault with the given name, 
     * or null if none found.
     */
    public Phase getFault(String faultName) {

        // Linear search in document order; the first fault with the given name wins.
        for (int i = 0; i < faults.size(); ++i) {
            Phase fault = (Phase)faults.get(i);
            if (fault.getName().equals(faultName)) {
                return fault;
            }
        }

        return null;
    }

    /**
     * The name only matters for faults. For input and output the single phase is returned whatever
     * name is passed.
     */
    public Phase getPhase(String name, Phase.Type phaseType) {
        if (phaseType == Phase.Type.INPUT)
            return input;
        if (phaseType == Phase.Type.OUTPUT)
            return output;
        return (getFault(name));
    }

    public Collection getPhases() {
        return phases;
    }

    public String getParameterOrder() {
        return parameterOrder;
    }

    public String getClassification() {
        return classification;
    }

    public boolean isOverloaded() {
        return overloaded;
    }

    /**
      * Implementation of Resolvable interface
      */
    public void resolve(WSDLReader reader, Element opElement) {
        // Nothing to do
    }

//////////////
// INNER CLASSES
/////////////

    /** States the type of this operation. */
    public static class Type {

        /** One-way operation. */
        public static final Type ONE_WAY = new Type("one-way");

        /** Request-response operation. */
        public static final Type REQUEST_RESPONSE = new Type("request-response");

        /** Notification operation. */
        public static final Type NOTIFICATION = new Type("notification");

        /** Solicit-response operation. */
        public static final Type SOLICIT_RESPONSE = new Type("solicit-response");

        private String name;

        private Type(String name) {
            this.name = name;
        }

        /** Returns name of operation type. */
        public String getName() {
            return name;
        }

        /** Returns name of operation type. */
        @Override
        public String toString() {
            return name;
        }
    }
}
