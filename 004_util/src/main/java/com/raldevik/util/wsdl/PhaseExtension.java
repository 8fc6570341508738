package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;

import org.w3c.dom.Element;

/**
 * Base class that is used to define a phase extension.
 */
public class PhaseExtension {

    String name;
    Phase.Type type;

    /** The reference of the OperationExtension we are contained by. */
    protected OperationExtension owningOpExt;

    /** Actual Phase object (may be null) */
    protected Phase phase;

    /**
     * Construct extended phase based on an extension element
     */
    protected PhaseExtension(WSDLReader reader, OperationExtension owningOpExt, Element elm) {
        type = Phase.Type.create(elm.getLocalName());
        name = XMLUtil.getTextAttr(elm, "name");
        // An empty name counts as unnamed, as in Phase.
        if (name != null && name.equals(""))
            this.name = null;
        this.owningOpExt = owningOpExt;
    }

    /**
     * Construct based on base element
     */
    protected PhaseExtension(OperationExtension owningOpExt, Phase p) {
        this.type = p.getType();
        this.name = p.getName();
        this.owningOpExt = owningOpExt;
        this.phase = p;
    }

    /**
     * Sets the Phase this extension extends
     */
    void setPhase(WSDLReader reader, Phase phase) {
        this.phase = phase;
    }

    /**
     * Get the Phase referenced by this Phase extension.
     * 
     * @return  Phase the Phase this extension extends.
     */
    public Phase getPhase() {
        return phase;
    }

    /**
     * For example "<fault name="err">" or "<input>".
     */
    public String getPhaseDescription() {
        if (name != null)
            return "<" + type.getName() + " name=\"" + name + "\">";
        else
            return "<" + type.getName() + ">";
    }

    /**
     * Match Phase to this PhaseExtension: a null name in the phase extension
     * matches any non-fault phase of the same type, or an unnamed fault phase
     */
    public boolean matchPhase(Phase p) {
        // An unnamed extension matches any input or output, but only an unnamed fault. A named
        // extension matches a phase with the same name, or an unnamed input or output. So a named
        // fault extension matches only the fault with that name.
        if (p.getType() != type) return false;
        String pName = p.getName();
        if (name == null) {
            return (pName == null || type != Phase.Type.FAULT);
        } else {
            return (name.equals(pName) ||
                (type != Phase.Type.FAULT && pName == null));
        }
    }

}
