package com.raldevik.util.wsdl;

import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Base class for a port's address element. Subclasses supply the namespace and may override the
 * error id used when more than one address is present.
 */
public abstract class AddressExtension
{
    /** The port this element belongs to */
    protected Port m_port;
    /** The list of operations in this port  */
    protected ArrayList m_operations = new ArrayList();
    /** The URL where this port is located */
    protected String m_location;
    /** The DOM attribute for the location */
    protected Attr m_locationAttr;
    /** The extension associated with the binding for this port */
    protected BindingExtension m_extension;
    
    /**
     * Leaves m_port and m_extension null. getPort() and setPort() callers must not assume a port
     * when this constructor was used.
     */
    protected AddressExtension() { }
    /**
     * Creates a new <code>AddressExtension</code> object.
     * @param owningPort a <code>Port</code> object.
     */
    protected AddressExtension(Port owningPort)
    {
        setPort(owningPort);
    }




    /**
     * Only the first address element in getNS() is read. Later ones are reported and skipped. An
     * "address" element in any other namespace is reported as not matching this binding. Elements
     * with other local names are ignored.
     */
    public void configure(WSDLReader reader, Port owningPort,
                          Element portElm)
    {
        boolean foundAddr = false;
        setPort(owningPort);
        // setPort must run first, because it fills m_extension from the port's binding.
        checkExtension(m_extension);
        for (Element elm = DOM.getFirstChildElement(portElm);
             elm != null;
             elm = DOM.getNextElement(elm))
        {
            if (DOM.isNodeNamed(elm, getNS(), "address"))
            {
                if (foundAddr)
                {
                    reader.reportErrorWithID(ErrorList.ERROR,
                                             portElm,
                                             null,
                                             getMultipleAddressError(),
                                             new Object[] {owningPort.getName(),
                                                           owningPort.getService().getName()});
                    continue;
                }
                readAddrElement(reader, elm);
                foundAddr = true;
            } else if ( elm.getLocalName().equals("address") ) {
                reader.reportErrorWithID(ErrorList.ERROR,
                                         portElm,
                                         null,
                                         "address-no-match",
                                         new Object[] {owningPort.getBinding().getName(),
                                                       owningPort.getName(),
                                                       owningPort.getService().getName(),
                                                       getNS() });
            }
        }
    }
    protected String getMultipleAddressError()
    {
        return "multiple-addr-element";
    }
    protected void checkExtension(BindingExtension ext)
    {
    }
    /**
     * Returns the <code>Port</code> which contains the <code>AddressExtension</code>
     * @return the <code>Port</code> which contains the <code>AddressExtension</code>
     */
    public Port getPort() { return m_port; }
    
    /**
     * The port must already have a binding, since its extension is read here.
     */
    protected void setPort(Port port)
    {
        m_port = port;
        m_extension = getPort().getBinding().getExtension();
    }
    /**
     * Returns the namespace URI for the extension
     * @return the namespace URI for this port extension
     */
    public abstract String getNS();

    /**
     * Returns the location value (usually a url)
     * @return the location value
     */
    public String getLocation() { return m_location; }

    /**
     * Returns whether the target of the address is dereferenceable
     * @return true if this target is a URI we can dereference
     */
    public boolean isDereferenceable()
    {
        // Any failure while checking the location, including a null location, is treated as not
        // dereferenceable.
        try
        {
            return UriCanonicalizer.isDereferenceable(getLocation());
        }
        catch (Exception x)
        {
            return false;
        }
    }

    protected void readAddrElement(WSDLReader reader, Element elm)
    {
        // A missing location is reported and leaves m_location null. A present one is stored with
        // surrounding whitespace trimmed.
        m_location = XMLUtil.getTextAttr(elm, "location");
        if (m_location == null)
        {
            reader.reportErrorWithID(ErrorList.ERROR, elm, null,
                                     "req-attr-missing",
                                     new Object[] {"location", elm.getNodeName()});
        } else
        {
            m_location = m_location.trim();
        }

        // The DOM attribute is kept only when the document is being updated, so that setLocation
        // can write back to it.
        if (reader instanceof WSDLUpdater)
            m_locationAttr = elm.getAttributeNode("location");
   }
    public void setLocation(String url)
    {
        // With no stored attribute, which is always the case for a plain reader, the call changes
        // nothing, not even m_location.
        if (m_locationAttr != null)
        {
            m_location = url;
            m_locationAttr.setValue(url);
        }
    }
    /**
     * Returns this AddressExtension.
     * 
     * @return this AddressExtension
     */ 
    public AddressExtension getAddressExtension()
    {
        return this;
    }
    /**
     * Returns a string suitable for runtime identification for this
     * address extension.  
     *
     * @return a string suitable for runtime identification.
     */
    public String getRuntimeIdentification()
    {
        return m_location;
    }
}
