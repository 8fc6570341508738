package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

/**
 * The <code>BindingExtensionFactory</code> interface is implemented
 * to create a <code>BindingExtension</code> to handle additional
 * binding protocols.
 *
 * Implementors of a binding protocol must also implement this
 * interface class to register themselves with the <code>BindingExtension</code>.
 *
 */
public interface BindingExtensionFactory extends ExtensionFactory
{
    /**
     * Creates a <code>BindingExtension</code> to handle bindings.
     *
     * @param reader a <code>WSDLReader</code> which holds this
     * <code>Binding</code> information.
     * @param owningBinding a <code>Binding</code> object which owns
     * this binding extension.
     * @param bindingElement an <code>Element</code> object which
     * contains the information about this binding.
    */
    BindingExtension create(WSDLReader reader, Binding owningBinding,
                            Element bindingElement);

}
