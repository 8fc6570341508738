package com.raldevik.util.wsdl;

import com.raldevik.util.readers.NamedDocumentElement;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents a concrete port in the wsdl
 *
 * @see WSDLReader
 */
public class Port 
    extends NamedDocumentElement
    implements ExtendedPropertyHolder
{
    /** The Binding object named by a port's binding attribute */
    private Binding binding;
    /** The raw, unresolved string representing the binding attribute */
    private String bindingNameString;
    /** The DOM element for the <code>port</code> */
    private Element m_portElement = null;     // to be used for update
    /** The service element which owns this port */
    private Service owningService;

    /** Port extension created from the binding's extension */
    private PortExtension m_portExt;
    /** Target WSDL read from the port's extension element */
    private APTargetWSDL m_targetWSDL;

    /** Genre associated with this port */
    private URI genre = null;
    /** Probe name associated with this port */
    private String probeName = null;

    /** A Map of name/value pairs */
    private Map extendedProperties;

    /** isRouter flag */
    private boolean isRouter = false;
    /** isTarget flag */
    private boolean isTarget = false;

    //
    // Constructors
    //

    /**
     * Constructs a port implemented by the specified service.
     * @param owningService The owning service of the port.
     * @param portElement The DOM node representing this <code>port</code> element.
     */
    Port(WSDLReader reader, Service owningService, Element portElement)
    {

        super(reader, portElement);

        // Registered so that resolve runs after the bindings have been read.
        reader.registerResolvableElement(this, portElement);

        this.owningService = owningService;

        /** If this is an update document, store a references to the port element */
        if (reader instanceof WSDLUpdater) {
            // Only update documents keep the element. Without it, setIsRouter, setIsTarget and
            // remove do nothing.
            m_portElement = portElement;
        }

        /** Set the basic attributes */
        bindingNameString = XMLUtil.getTextAttr(portElement, "binding");

        String genreStr = XMLUtil.getTextAttrNS(portElement,
            "http://namespace.raldevik.com/wsdlExtensions", "genre");
        if (genreStr != null)
        {
            try
            {
                // A malformed genre aborts construction with an IllegalArgumentException that
                // carries the parse message.
                genre = new URI(genreStr);
            }
            catch (URISyntaxException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        probeName = XMLUtil.getTextAttrNS(portElement,
            "http://namespace.raldevik.com/wsdlExtensions", "probeName");

        String isRouterStr = XMLUtil.getTextAttrNS(portElement, "http://namespace.raldevik.com/wsdlExtensions", "isRouter");
        // Only "true", ignoring case, gives true; any other text gives false.
        if (isRouterStr != null)
            isRouter = Boolean.valueOf(isRouterStr).booleanValue();

        String isTargetStr = XMLUtil.getTextAttrNS(portElement, "http://namespace.raldevik.com/wsdlExtensions", "isTarget");
        if (isTargetStr != null)
            isTarget = Boolean.valueOf(isTargetStr).booleanValue();

        /** Get the extended properties */
        this.extendedProperties = configureExtendedProperties(portElement);

    }

    //////////////////////////////////////////
    //
    //  Implementation of Resolvable
    //
    //////////////////////////////////////////
    
    public void resolve(WSDLReader reader, Element portElement)
    {
        // Resolving twice does nothing.
        if (binding != null) return;

        QName bindingName = reader.createQName(bindingNameString, portElement);
        if ((binding = reader.getBinding(bindingName)) == null)
        {
            reader.reportErrorWithID(ErrorList.ERROR, portElement, null,
                "binding-not-found", new Object[] { bindingName, this.getName(), owningService.getName() });

            // Use a placeholder binding so later code doesn't fail
            // when the binding isn't found.
            binding = new Binding(reader, bindingName);
        }

        // The binding is resolved first, so that its extension is ready before the port extension
        // is created from it.
        reader.resolveElementNow(binding);

        m_portExt = binding.getExtension().createPortExtension();
        m_portExt.configure(reader, this, portElement);


        /** Iterate through the extensions within the port */
        for (Node child = portElement.getFirstChild();
            child != null;
            child = child.getNextSibling()) {

            String uri = child.getNamespaceURI();

            // Every child in this namespace is configured, and the last one wins.
            if (uri != null &&
                uri.equals("urn:com.raldevik.wsdl")) {
                m_targetWSDL = APTargetWSDL.configure(reader, (Element) child);
            }
        }
    }

    /** Get the reference to the Binding */
    public Binding getBinding()
    {
        return binding;
    }

    public String getBindingNameString()
    {
        return bindingNameString;
    }

    /** Get the reference to the owning Service */
    public Service getService()
    {
        return owningService; 
    }

    public AddressExtension getAddress()
    {
        // Valid only after resolve; before it m_portExt is null.
        return m_portExt.getAddressExtension();
    }

    public PortExtension getPortExtension()
    {
        return m_portExt;
    }
    
    //////////////////////////////////
    // 
    // Support for finding an operationextension given the base name
    //
    ///////////////////////////////
    
    /**
     * Returns the first OperationExtension with the specified base name
     *
     * @param opName, the name of the operation to be searched for
     * @return the OperationExtension, or null if not found
     */
    public OperationExtension findOperationBaseName(String opName) {
        Collection opexts = binding.getOperations();
        Iterator iter = opexts.iterator();
        while (iter.hasNext()) {
            OperationExtension opext = (OperationExtension)iter.next();
            Operation op = opext.getOperation();
            // Matches the plain base name, so an overloaded operation is found by its un-decorated
            // name; the first one in binding order wins.
            if (opName.equals(op.getBaseName())) return opext;
        }
        return null;
    }

    /** Returns the target WSDL read from the port's extension element */
    public APTargetWSDL getTargetWSDL()
    {
        return m_targetWSDL;
    }

    public String getGenre()
    {
        // WEB_APP is reported as SERVLET
        if (genre != null)
        {
            String genreName = genre.toString();
            // For example "urn:com.raldevik.servicegenres:WEB_APP" is returned as
            // "urn:com.raldevik.servicegenres:SERVLET"; other genres pass through unchanged.
            if (genreName.compareTo("urn:com.raldevik.servicegenres:WEB_APP") == 0)
            {
                genreName = "urn:com.raldevik.servicegenres:SERVLET";
            }
            return genreName;
        }
        
        return null;
    }

    public String getProbeName()
    {
        return probeName;
    }

    public boolean getIsRouter()
    {
        return isRouter;
    }

    public void setIsRouter(boolean b)
    {
        // Has an effect only for update documents, where the port element was kept.
        if (m_portElement != null) {
            m_portElement.setAttributeNS(
                "http://namespace.raldevik.com/wsdlExtensions",
                "apWsdlExt:isRouter",
                b?"true":"false"
            );
            isRouter = b;
        }
    }

    public boolean getIsTarget()
    {
        return isTarget;
    }

    public void setIsTarget(boolean b)
    {
        if (m_portElement !=null) {
            m_portElement.setAttributeNS(
                "http://namespace.raldevik.com/wsdlExtensions",
                "apWsdlExt:isTarget",
                b?"true":"false"
            );
            isTarget = b;
        }
    }


    /**
     * Removes this port from the wsdl.
     */
    public void remove() {
        // Detaches the element from its parent, and only in update documents.
        if (m_portElement != null)
            m_portElement.getParentNode().removeChild(m_portElement);
    }

    //////////////////
    //
    //    Implemention of the ExtendedPropertyHolder interface
    //
    //////////////////
    //
    //
    public Map getExtendedProperties()
    {
        return extendedProperties;
    }

    /**
     * Reads the user-defined attributes under the given element into a
     * sorted map, or returns null if there are none.
     */
    static Map configureExtendedProperties(Element parent)
    {
        Element us = DOM.getChildElement(parent, "http://namespace.raldevik.com/amf", "userDefinedAttributes"); 

        // Returns null rather than an empty map when the container is missing or has no attribute
        // children.
        if (us == null) return null;

        Node[] propertyNodes = DOM.getChildren(us, "http://namespace.raldevik.com/amf", "attribute");

        if (propertyNodes.length == 0) return null;

        // The map is sorted by name. A duplicate name keeps the later value, and a missing name or
        // value attribute reads as an empty string.
        Map props = new TreeMap();
        for (int i = 0; i < propertyNodes.length; i++)
        {
            Element elm = (Element) propertyNodes[i];
            String propName  = elm.getAttribute("name");
            String propValue = elm.getAttribute("value");
            props.put(propName, propValue);
        }
        return props;
    }
}
