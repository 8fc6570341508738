package com.raldevik.util.wsdl;

import com.raldevik.util.readers.NamedDocumentElement;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;

/**
 * This class represents a message within an operation.
 */
public class Phase extends NamedDocumentElement {

    /** The type of this phase. */
    private Type phaseType;

    /** QName of WSDL Message element. */
    private QName messageName;

    /** Message object associated with this phase. */
    private Message message;

    /** Operation that owns this phase. */
    private Operation owningOp;

    /** The message attribute as written in the document */
    private String originalMessageName;

    Phase(WSDLReader reader, Operation op, Element opElement) {

        super(reader, opElement);
        // Registered so that resolve runs later, once the messages are known.
        reader.registerResolvableElement(this, opElement);

        // An empty name counts as unnamed. This matters for PhaseExtension.matchPhase and for the
        // default names in Operation.
        if (name != null && name.equals(""))
            this.name = null;

        owningOp = op;

        if ((phaseType = Type.create(opElement.getLocalName())) == null) {
            reader.reportErrorWithID(ErrorList.ERROR, opElement, null, "unknown-phase",
                new Object[] { opElement.getLocalName(), op.getName(), op.getPortType().getName() });
        }

        originalMessageName = XMLUtil.getTextAttr(opElement, "message");
        // The raw attribute is kept for error messages.
        messageName = reader.createQName(originalMessageName, opElement);
    }

    /**
     * Returns the Message this phase is associated with.
     *
     * @return The Message associated with this phase.
     */
    public Message getMessage() {
        return message;
    }

    public String getOriginalMessageName() {
        return originalMessageName;
    }

    /**
     * Returns the type of this phase.
     *
     * @return The type of this phase.
     */
    public Type getType() {
        return phaseType;
    }

    /**
     * Returns the Operation this phase is associated with.
     *
     * @return The Operation associated with this phase.
     */
    public Operation getOperation() {
        return owningOp;
    }

    public static boolean isPhaseName(String name) {
        // The name must not be null; the match is case-sensitive.
        return (name.equals("input") || name.equals("output") || name.equals("fault"));
    }

    /**
     * Resolve the references to the Messages.
     */
    public void resolve(WSDLReader reader, Element opElement) {

        // Resolving twice does nothing.
        if (message != null)
            return;

        if ((message = reader.getMessage(messageName)) == null) {
            reader.reportErrorWithID(ErrorList.ERROR, opElement, null, "message-not-found",
                new Object[] { originalMessageName, opElement.getLocalName(), owningOp.getName() , owningOp.getPortType().getName() });
            // After resolve, getMessage never returns null; a placeholder message stands in when
            // the name is unknown.
            message = new Message(messageName);
        }
    }

//////////////
// INNER CLASSES
/////////////

    /**
     * States the type of this phase.
     * Valid types are: <code>INPUT</code>, <code>OUTPUT</code>,
     * or <code>FAULT</code>
     */
    public static class Type {

        /** Input phase. */
        public static final Type INPUT = new Type("input");

        /** Output phase. */
        public static final Type OUTPUT = new Type("output");

        /** Fault phase. */
        public static final Type FAULT = new Type("fault");

        private String name;

        private Type(String name) {
            this.name = name;
        }

        /**
         * Returns null for any other name; the match is case-sensitive.
         */
        public static Type create(String name) {
            if (INPUT.name.equals(name))
                return INPUT;
            if (OUTPUT.name.equals(name))
                return OUTPUT;
            if (FAULT.name.equals(name))
                return FAULT;
            return null;
        }

        /** Returns the name of this phase type. */
        public String getName() {
            return name;
        }

        /** Returns the name of this phase type. */
        @Override
        public String toString() {
            return name;
        }
    }
}
