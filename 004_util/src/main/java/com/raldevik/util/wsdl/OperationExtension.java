package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract class that encapsulates the definition of an
 * operation extension element within a binding extension,
 * together with its phase extensions.
 */
public abstract class OperationExtension {
    /** The binding extension to which we are added. */
    protected BindingExtension owningBindingExt;

    /** Basic name, used when Operation is not init'ed. */
    protected String name;

    /** base name based on root element plus decorations */
    protected String overloadName;

    /** The corresponding WSDL Operation this OperationExtension is for
     *  (may be null until setOperation is called). */
    protected Operation op;

    /** The phase extensions in this operation extension. */
    protected ArrayList phases;

    /**
     * Construct a new operation extension for the specified binding extension;
     * the Operation is assigned later.
     */
    protected OperationExtension(BindingExtension owningBindingExt) {
        this.owningBindingExt = owningBindingExt;
        phases = new ArrayList(4);
    }

    /**
     * Construct an operation extension based on an op, creating a phase
     * extension for each of its phases.
     */
    protected OperationExtension(BindingExtension owningBindingExt, Operation op) {
        this.owningBindingExt = owningBindingExt;
        this.op = op;
        // One phase extension per phase, kept in the operation's phase order.
        phases = new ArrayList(op.getPhases().size());
        Iterator i = op.getPhases().iterator();
        while (i.hasNext()) {
            PhaseExtension p = newPhaseExt((Phase)i.next());
            phases.add(p);
        }
    }

    /**
     * Creates a phase extension for the given phase.
     */
    protected abstract PhaseExtension newPhaseExt(Phase p);

    /**
     * Creates a phase extension from a phase element of the binding.
     */
    protected abstract PhaseExtension newPhaseExt(WSDLReader reader, Element elm);

    /**
     * Returns the Operation associated with this extension: note that the
     * return value might be null if no operation has been assigned
     */
    public Operation getOperation() {
        return op;
    }

    /**
     * Returns true if the referenced operation is one-way (to make
     * it easier to write if statements)
     */
    public boolean isOneWay() {
        // Requires an assigned operation.
        return (op.getType() == Operation.Type.ONE_WAY);
    }

    /**
     * Assigns the operation and matches its phases to the phase extensions
     */
    void setOperation(WSDLReader reader, Operation op) {
        this.op = op;
        // Each phase goes to the first extension whose matchPhase accepts it. A phase with no
        // matching extension gets a new one appended, and the old one keeps its Phase.
        Iterator i = op.getPhases().iterator();
        while (i.hasNext()) {
            Phase p = (Phase)i.next();
            PhaseExtension match = null;
            for (int j = 0; j < phases.size(); j++) {
                PhaseExtension phExt = (PhaseExtension)phases.get(j);
                if (phExt.matchPhase(p)) {
                    match = phExt;
                    break;
                }
            }
            if (match == null) {
                // No extension matched this phase, so create one
                match = newPhaseExt(p);
                phases.add(match);
            } else
                match.setPhase(reader, p);
        }
        // This check runs only after every phase is paired, so extensions appended in the loop
        // above already carry a phase.
        Iterator phExts = phases.iterator();
        while (phExts.hasNext()) {
            PhaseExtension ph = (PhaseExtension)phExts.next();
            if (ph.getPhase() == null)
                reader.reportErrorWithID(ErrorList.ERROR, null, null, "unknown-phase-soap",
                    new Object[] { ph.getPhaseDescription() , name, getBinding().getName(), getBinding().getPortType().getName() });
        }
    }

    /**
     * Read the name attribute which is common to all OperationExtensions
     */
    protected void read(WSDLReader reader, Element elm) {
        name = XMLUtil.getTextAttr(elm, "name");
        // When the name is missing, the error is reported and name stays null.
        if (name == null) {
            reader.reportErrorWithID(ErrorList.ERROR, elm, null,
                "req-attr-missing", new Object[] { "name" , "operation" });
            return;
        }
    }

    /**
     * Create a new PhaseExtension for each phase extension in the elm
     */
    protected void readPhases(WSDLReader reader, Element elm) {
        for (Node child = elm.getFirstChild();
            child != null;
            child = child.getNextSibling())
        {
            String uri = child.getNamespaceURI();
            // Only WSDL input, output and fault children become phase extensions; extension
            // elements are ignored.
            if (uri == null || !uri.equals("http://schemas.xmlsoap.org/wsdl/")) continue;
            if (!Phase.isPhaseName(child.getLocalName())) continue;
            PhaseExtension phase = newPhaseExt(reader, (Element)child);
            phases.add(phase);
        }
    }

    /**
     * Return the overload name: this is Operation.getName() when an
     * operation is assigned, else the computed overload name, else the name.
     * The pattern for overloaded names, with request-response for example, is
     *
     * <base> ( <input-name> , <output-name> )
     */
    String getOverloadName() {
        // Once an operation is assigned its name wins, which is the overload form if
        // Operation.setOverload ran.
        if (op != null) return op.getName();
        if (overloadName != null) return overloadName;
        return name;
    }

    /**
     * Returns the same as getName when overloading isn't
     * an issue.
     */
    String getBaseName() {
        return name;
    }

    /**
     * Computes the overload name from the phase extensions
     */
    void setOverload() {
        String inName = null;
        String outName = null;
        boolean inFirst = false;
        boolean sawIn = false;
        boolean sawOut = false;
        // The scan stops once both an input and an output have been seen.
        for (int i = 0; i < phases.size(); i++) {
            PhaseExtension p = (PhaseExtension)phases.get(i);
            if (p.type == Phase.Type.INPUT) {
                sawIn = true;
                if (!sawOut) inFirst = true;
                inName = p.name;
            } else
            if (p.type == Phase.Type.OUTPUT) {
                sawOut = true;
                outName = p.name;
            }
            if (sawIn && sawOut) break;
        }
        // The defaults mirror Operation.getInputName and getOutputName, so names computed before
        // and after the operation is assigned agree. For example "op" with an unnamed input then
        // output gives "op(opRequest,opResponse)".
        if (inName == null && sawIn) {
            if (sawOut) {
                if (inFirst)
                    inName = name + "Request";
                else
                    inName = name + "Response";
            } else
                inName = name;
        }
        if (outName == null && sawOut) {
            if (sawIn) {
                if (inFirst)
                    outName = name + "Response";
                else
                    outName = name + "Solicit";
            } else
                outName = name;
        }
        overloadName = Operation.computeOverloadName(name, inName, outName);
    }

    /**
     * Convenience function that returns the associated binding
     */
    public Binding getBinding() {
        return owningBindingExt.getBinding();
    }

    /**
     * Convenience function that returns the BindingExtension
     */
    public BindingExtension getBindingExtension() {
        return owningBindingExt;
    }

    /**
     * Returns the phase extensions of this operation extension
     */
    public Collection getPhases() {
        return phases;
    }

    /**
     * Returns the location for this operation; by default the
     * base location unchanged.
     */
    public String modifyLocation(String baseLocation) {
        return baseLocation;
    }
}
