package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
   An implementation of WSDL binding element.  The binding knowns how to perform
   operations, and does so via its extensibility element.  For instance, bindings may
   exist for SOAP or HTTP.
*/
public class Binding extends QNamedWSDLElement
{
    private Element bindingElement = null;
    
    private PortType portType;
    /** The contained extensibility element */
    private BindingExtension extension;
    private boolean resolved;

    /**
     * Registers the binding so resolve runs later, once port types are known. The element is kept
     * only for updates, so cloneBinding can copy it.
     */
    Binding(WSDLReader reader, Element elm)
    {
        super(reader, elm);
        reader.registerResolvableElement(this, elm);
        if (reader instanceof WSDLUpdater)
            bindingElement = elm;
    }
    /**
     * Runs once; later calls return at once. A port type that cannot be found is reported and
     * replaced by a new PortType of that name, so getPortType never returns null after this.
     */
    public void resolve(WSDLReader reader, Element elm)
    {
        if (resolved) 
            return;
        
        String type = XMLUtil.getTextAttr(elm, "type");
        QName name = reader.createQName(type, elm);
        portType = reader.getPortType(name);
        if (portType == null)
        {
            reader.reportErrorWithID(ErrorList.ERROR, elm, null,
                                     "portType-not-found",
                                     new Object[] {type, getName()});
            portType = new PortType(name);
        }
        for (Node n = elm.getFirstChild();
             n != null;
             n = n.getNextSibling())
        {

            // Text and comment nodes have no namespace, and WSDL-namespace children such as
            // operations are not binding extensions, so both are skipped.
            String ns = n.getNamespaceURI();
            if (ns == null || ns.equals("http://schemas.xmlsoap.org/wsdl/"))
            {
                continue;
            }
            // create never returns null. The scan stops at the first recognised extension unless
            // that extension asks to continue. An UnknownBinding result keeps the scan going, so a
            // later recognised element replaces it.
            extension = BindingExtension.create(reader, this, (Element)n);
            if (extension != null && 
                !(extension instanceof BindingExtension.UnknownBinding) && 
                !extension.continueEval())
                break;
        }
        if (extension == null) 
        {
            if (reader.isStrict())
                reader.reportErrorWithID(ErrorList.ERROR, elm,
                                         null, "bindingExt-not-found", 
                                         getName());
            // we could not find an extension supported
            extension = new BindingExtension.UnknownBinding(reader, this);
        }
        
        
        resolved = true;
    }
    /**
     * Builds a binding with no DOM element. Its port type is created from the binding's own name
     * and its extension is an UnknownBinding, so nothing is left to resolve.
     */
    Binding(WSDLReader reader, QName name)
    {
        super(name);
        portType = new PortType(name);
        extension = new BindingExtension.UnknownBinding(reader, this);
    }
    /**
       Return a Collection of operations associated with this binding.
       The objects in this collection are entirely dependent on the
       particules of the binding type.

       @see BindingExtension#getOperations
    */
    public Collection getOperations()
    {
        if (extension == null) return new ArrayList();
        return extension.getOperations();
    }
    /**
       @return the PortType this binding implements
    */
    public PortType getPortType()
    {
        return portType;
    }
    /**
       @return the extension element for this Binding
    */


    public BindingExtension getExtension() { return extension; }

    /*
      Return the name of the binding extension
     */
    public String getBindingName()
    {
        return this.extension.getBindingName();
    }

    /**
     * Returns null unless the binding was read for update. The copy is renamed, gets the new
     * transport on its first child named "binding" (any namespace), and is inserted right after
     * the original element.
     */
    Binding cloneBinding(WSDLReader parent, String name, String transport)
    {
        
        if (bindingElement == null) return null;
        
        Element top = (Element)bindingElement.cloneNode(true);
        top.setAttribute("name", name);
        
        
        Element extension = null;
        for (Element child = DOM.getFirstChildElement(top);
             child != null;
             child = DOM.getNextElement(child))
            {
                if (child.getLocalName().equals("binding"))
                    {
                        extension = child;
                        break;
                    }
            }
        if (extension != null)
            extension.setAttribute("transport", transport);
        
        
        Node next = bindingElement.getNextSibling();
        
        if (next == null)
            bindingElement.getParentNode().appendChild(top);
        else
            bindingElement.getParentNode().insertBefore(top, next);
        
        
        // The constructor registers the copy with the given reader, so it is resolved like any
        // other binding.
        Binding newBinding = new Binding(parent, top);
        
        return newBinding;
    }

    public String getTransportProtocolName()
    {
        return this.extension.getTransportProtocolName();
    }
}
