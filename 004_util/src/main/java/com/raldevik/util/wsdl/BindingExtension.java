package com.raldevik.util.wsdl;

import com.raldevik.util.readers.ResolvableElement;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Allows special processing to occur for a binding. This can be
 * used to read in extensibility elements (for example SOAP or HTTP)
 * and log any warnings or errors.
 * The current implementation supports SOAP and HTTP, unknown bindings and all operations.
 * However you may want to add additional support for other protocols.
 <p>
 * This class should perfrom checking to ensure the binding is correctly formed, and that the
 * corresponding portType is indeed supported (via BindingFilter).
 * Also of particular note, for and operation that uses a style attribute, that attribute
 * should be set in the operation extension.
 * </p>
 * <pre>
 * protected void initialize(WSDLReader reader, Binding owningBinding, Element bindingElement)
 * {
 *     super.initialize(reader, owningBinding, bindingElement);
 *
 *     // Do extension specific processing ...
 *     //
 * }
 * </pre>
 */
public abstract class BindingExtension implements ResolvableElement
{
    /**
     * Shared across all readers and keyed by "namespaceURI:localName". Registering a second
     * factory with the same key replaces the first.
     */
    private static final HashMap extensions = new HashMap();
    /**
     * The Binding which contains this extension
     */
    private Binding owningBinding;

    /**
     * Registered with a null element, so resolve receives null and works only from the owning
     * binding.
     */
    protected BindingExtension(WSDLReader reader)
    {
        reader.registerResolvableElement(this, null);
    }
    /**
     * Registers an extension to process binding information. There is no checking that
     * the factory has the same namespace as the binding, so take care to verify
     * you register corrctly.
     */
    public static void register(BindingExtensionFactory factory)
    {
        String key = factory.getExtensionNamespaceURI() + ":" +
                     factory.getExtensionLocalName();

        extensions.put(key, factory);
    }

    protected ArrayList operations = new ArrayList();

    private SortedMap opNames;
    private boolean resolved;
    /**
     * Never returns null. With no registered factory, or a factory that returns null, an
     * UnknownBinding built from the element is used.
     */
    static BindingExtension create(WSDLReader reader, Binding owningBinding,
                                   Element bindingElement)
    {
        String key = bindingElement.getNamespaceURI() + ":" +
                     bindingElement.getLocalName();
        BindingExtensionFactory factory = (BindingExtensionFactory)extensions.get(key);
        BindingExtension ext = null;
        if (factory != null)
        {
            ext = factory.create(reader, owningBinding, bindingElement);
        }
        if (ext == null)
        {
            // We can only get here from if factory == null || ext == null
            // so we know now we have binding error
            ext = new UnknownBinding(reader, owningBinding, bindingElement);
        }
        return ext;
    }
    /**
     * Initializes the <code>BindingExtension</code> object. If
     * overriding this method please call this method first.
     *
     * @param owningBinding a <code>Binding</code> object
     * @param bindingElement an <code>Element</code> object which
     * contains the binding information
     */
    protected void initialize(WSDLReader reader, Binding owningBinding,
                              Element bindingElement)
    {
        this.owningBinding = owningBinding;
        if (bindingElement != null)
            readOperations(reader, bindingElement);

    }

    protected abstract OperationExtension newOpExt(WSDLReader reader, Element elm);
    protected abstract OperationExtension newOpExt(WSDLReader reader, Operation op);

    /**
     * Scans the siblings of the extension element, that is the WSDL operation children of the
     * binding, grouped by base name. Example: two operations named "get" both become overloads,
     * and a third "get" marks only itself, because the first two are already marked.
     */
    protected void readOperations(WSDLReader reader, Element bindingElement)
    {
        opNames = new TreeMap();

        Node sib = bindingElement,
             parent = bindingElement.getParentNode();
        if (parent != null)
            sib = parent.getFirstChild();
        for (; sib != null; sib = sib.getNextSibling())
        {
            String uri = sib.getNamespaceURI();
            if (sib == bindingElement || uri == null ||
                !uri.equals("http://schemas.xmlsoap.org/wsdl/") ||
                !sib.getLocalName().equals("operation"))
                continue;

            OperationExtension op = newOpExt(reader, (Element)sib);
            LinkedList others = (LinkedList)opNames.get(op.getBaseName());
            if (others != null)
            {
                if (others.size() == 1)
                {
                    OperationExtension other = (OperationExtension)others.getFirst();
                    other.setOverload();
                }
                op.setOverload();
                others.add(op);
            } else
            {
                LinkedList l = new LinkedList();
                l.add(op);
                opNames.put(op.getBaseName(), l);
            }
        }
    }

    /**
     * Pairs each port-type operation with the binding operation that has the same base name and an
     * overload name equal to the operation's name. Each match is removed so it is used once.
     * Operations with no match get a fresh extension. Binding operations left over afterwards are
     * reported. A port type with errors skips all of this, but the binding is still marked
     * resolved.
     */
    public void resolve(WSDLReader reader, Element elm)
    {
        if (resolved)
            return;
        PortType pt = owningBinding.getPortType();
        if (!pt.hasErrors())
        {
            Iterator i = pt.getOperations().iterator();
            while(i.hasNext())
            {
                Operation op = (Operation)i.next();
                LinkedList opExts = (LinkedList)opNames.get(op.getBaseName());
                OperationExtension opExt = null;
                if (opExts != null)
                {
                    for (ListIterator i2 = opExts.listIterator();
                         i2.hasNext();
                         /*noop*/)
                    {
                        opExt = (OperationExtension)i2.next();
                        if (op.getName().equals(opExt.getOverloadName()))
                        {
                            i2.remove();
                            opExt.setOperation(reader, op);
                            break;
                        }
                        // Cleared so that an unmatched last candidate does not count as a match
                        // below.
                        opExt = null; // opExt did not match reset the opExt to null
                    }
                }
                if (opExt == null)
                    opExt = newOpExt(reader, op);
                operations.add(opExt);
            }
            i = opNames.values().iterator();
            while (i.hasNext())
            {
                LinkedList opExtList = (LinkedList)i.next();
                Iterator opExts = opExtList.iterator();
                while (opExts.hasNext())
                {
                    OperationExtension opExt = (OperationExtension)opExts.next();
                    reader.reportErrorWithID(ErrorList.ERROR, null,
                                             null, "no-matching-operation",
                                             new Object[] {opExt.getOverloadName(),
                                                           owningBinding.getName(),
                                                           owningBinding.getPortType().getName()});
                }
            }
        }
        resolved = true;
    }

    /**
     * Returns the <code>Binding</code> which contains this extension
     * @return the <code>Binding</code> which contains this extension
     */
    public Binding getBinding()
    {
        return owningBinding;
    }
    /**
     * Returns a Collection which contains the operations
     * associated with this binding.
     */
    public Collection getOperations()
    {
        return operations;
    }
    /**
     * Returns the binding name
     * @return the binding name
     */
    public abstract String getBindingName();

    /**
     * Returns namespace of the binding
     * @return namepace of the binding
     */
    public abstract String getBindingNS();
    /**
     * Returns true if this if the unknown binding
     */
    public boolean isUnknown()
    {
        return false;
    }
    /**
     * Returns whether or not to continue binding evaluation in the DOM
     */
    public boolean continueEval()
    {
        return false;
    }
    public abstract String getApplicationProtocolName();
    public abstract String getTransportProtocolName();

    public abstract PortExtension createPortExtension();
    public static class UnknownPortExtension implements PortExtension
    {
        public void configure(WSDLReader reader, Port owningPort, Element portElement)
        {

        }

        public String toString()
        {
            return "UnknownPortExtension";
        }

        public String getRuntimeIdentification()
        {
            return "UnknownPortExtension";
        }
        public com.raldevik.util.wsdl.AddressExtension getAddressExtension()
        {
            return new UnknownAddress();
        }
        public String generateExtensionElements(PortExtensionInfoProvider info) throws ClassCastException
        {
            return "";
        }
        public String generateRuntimeIdentification(PortExtensionInfoProvider info)
        {
            return "UnknownPortExtension";
        }
    }
    /**
     * Built with no port, and it reports a fixed location of "unknown".
     */
    static class UnknownAddress extends AddressExtension
    {
        public String getNS()
        {
            return null;
        }
        public String getLocation()
        {
            return "unknown";
        }
    }
    /**
     * The <code>UnknownBinding</code> class is used for unknown bindings.
     * All attempts to read the extension will be ignored, however all
     * processing of soap operations will still be done.
     */
    public static class UnknownBinding extends BindingExtension
    {
        private String m_bindingNS = null;

        /**
         * Creates a new <code>UnknownBinding</code> object based on
         * a binding in the WSDL file. The binding in the WSDL is
         * either unknown or unsupported. Therefore we know that the
         * binding extension in the WSDL file has a namespace, so use
         * it to get the binding namespace of the extension.
         *
         * @param reader a <code>WSDLReader</code> which is used to
         * hold this object.
         * @param owningBinding a <code>Binding</code> which owns this extension
         * @param bindingElement an <code>Element</code> from the
         * parsed WSDL file.  The namespace URI component is used to
         * determine the ns of the file
         */
        UnknownBinding(WSDLReader reader, Binding owningBinding,
                       Element bindingElement) {
            // initialize calls readOperations, which this class overrides to do nothing, so no
            // operations are read from the element.
            super(reader);
            initialize(reader, owningBinding, bindingElement);
            m_bindingNS = bindingElement.getNamespaceURI();
            // With no namespace the raw node name is used. Otherwise the result is
            // "namespaceURI:localName".
            if (m_bindingNS == null)
              m_bindingNS = bindingElement.getNodeName();
            else
              m_bindingNS += ":" + bindingElement.getLocalName();
        }
        /**
         * Creates a new <code>UnknownBinding</code> object. The
         * binding in the WSDL is unknown (for example a binding other
         * than SOAP or HTTP). We need to create one of these objects
         * in order process any operations associated with this
         * binding.
         *
         * @param reader a <code>WSDLReader</code> which is holding this object
         * @param owningBinding a <code>Binding</code> which owns this extension
         */
        UnknownBinding(WSDLReader reader, Binding owningBinding)
        {
            // No element is given, so getBindingNS returns null for this instance.
            super(reader);
            initialize(null, owningBinding, null);
        }

        protected OperationExtension newOpExt(WSDLReader reader, org.w3c.dom.Element elm)
        {
            return null;
        }


        protected OperationExtension newOpExt(WSDLReader reader, Operation op)
        {
            return null;
        }

        protected void readOperations(WSDLReader reader, Element bindingElement)
        {
        }
        public void resolve(WSDLReader reader, Element elm)
        {
        }
        public String getBindingName()
        {
            return "UNKNOWN";
        }
        public String getApplicationProtocolName() { return  "Unknown"; }
        public String getTransportProtocolName() { return "Unknown"; }
        public String getBindingNS() { return m_bindingNS; }
        public PortExtension createPortExtension()
        {
            return new UnknownPortExtension();
        }
        public boolean isUnknown()
        {
            return true;
        }
    }
}
