/*
 * Binding extension for REST bindings. Its Factory answers for the local name "binding" in NS and
 * builds a RESTBinding. The constructor reads the optionsReturnsMetadata flag before handing on to
 * the base initialize. newOpExt supplies a RESTOperation built either from an operation element or
 * around an existing Operation. resolve runs the base resolution and then has each operation check
 * its phases. createPortExtension hands out RESTAddress objects, and FILTER selects bindings whose
 * extension is a RESTBinding.
 */
package com.raldevik.util.wsdl;

import java.util.Iterator;

import org.w3c.dom.Element;

                       // A REST binding is distinguished (from a SOAP binding) because
                       // the presence of the rest:binding definition provides a reliable
                       // basis for the distinction.
public class RESTBinding extends BindingExtension
{
	//============================================================================================
  // ctor
	//============================================================================================
		                       // WARNING WARNING: do not make this public
	RESTBinding(WSDLReader reader, Binding owningBinding, Element bindingElement)
	{
		super(reader);
		// The base class is built with only the reader; the owning binding and element reach it
		// only through initialize here.
		initialize(reader, owningBinding, bindingElement);
	} // ctor

	//============================================================================================
	// BindingExtension abstracts
	//============================================================================================
	public String getBindingNS() { return NS; }
	public String getBindingName() { return "RESTful Service"; }

	//============================================================================================
	// Specific accessors
	//============================================================================================
	public boolean doesOptionsReturnMetadata() { return optionsReturnsMetadata; }

	//============================================================================================
	// BindingExtension implementation
	//============================================================================================
	protected void initialize(WSDLReader reader, Binding owningBinding, Element bindingElement)
	{
		String ord = bindingElement.getAttribute(OPTIONS_RETUNS_METADATA_ATTR);
		// Boolean.valueOf is true only for "true" in any letter case. A missing attribute gives
		// "", and "yes" or "1" also give false, so the flag stays false.
		if (Boolean.valueOf(ord).booleanValue())
			optionsReturnsMetadata = true;
	  // The flag is set before the base initialize runs, so it is in place for anything that base
	  // step does.
	  super.initialize(reader, owningBinding, bindingElement);
	}
	//--------------------------------------------------------------------------------------------
	protected OperationExtension newOpExt(WSDLReader reader, Element elm)
	{
		return new RESTOperation(reader, this, elm);
	} // newOpExt - the on-read ctor
	//--------------------------------------------------------------------------------------------
	protected OperationExtension newOpExt(WSDLReader reader, Operation op)
	{
		return new RESTOperation(reader, this, op);
	} // newOpExt - the op wrapping ctor
	//--------------------------------------------------------------------------------------------
	public String getApplicationProtocolName() { return "REST"; }
	public String getTransportProtocolName() { return "HTTP"; }
	//--------------------------------------------------------------------------------------------
	public PortExtension createPortExtension()
	{
		// Each call returns a new, unconfigured RESTAddress; configure must still be called on it.
		return new RESTAddress();
	} // createPortExtension
	//--------------------------------------------------------------------------------------------
	public void resolve(WSDLReader reader, Element elm)
	{
		super.resolve(reader, elm);
		// Operation checks run only after the base resolution has finished.
		checkBinding(reader);
	} // resolve
	//--------------------------------------------------------------------------------------------
	private void checkBinding(WSDLReader reader)
	{
		Iterator iter = operations.iterator();
		while(iter.hasNext())
		{
			// The cast relies on every entry in operations being a RESTOperation, as both newOpExt
			// methods supply.
			RESTOperation op = (RESTOperation) iter.next();
			op.checkOperation(reader);
		} // while
	} // checkBinding
	//============================================================================================
	                  // BindingFilter implementation
	//============================================================================================
	public static class RESTBindingFilter implements BindingFilter
	{
		public boolean matches(Binding b)
		{
			// instanceof also matches subclasses of RESTBinding.
			return b.getExtension() instanceof RESTBinding;
		}
	} // RESTBindingFilter

	//============================================================================================
	// BindingExtensionFactory implementation
	//============================================================================================
	static class Factory implements BindingExtensionFactory
	{
		public String getExtensionNamespaceURI()
		{
			return NS;
		}

		public String getExtensionLocalName()
		{
			return "binding";
		}

		public BindingExtension create(WSDLReader reader, Binding owningBinding, Element bindingElement)
		{
			return new RESTBinding(reader, owningBinding, bindingElement);
		}
	} // Factory

	//============================================================================================
	// Constants
	//============================================================================================
	public static final String NS = "http://www.raldevik.com/ns/wsdl/http";
	/**
	 * A single stateless instance that RESTModule adds to the supported filters.
	 */
	public static final BindingFilter FILTER = new RESTBindingFilter();
	/**
	 * Its value is the attribute read in initialize.
	 */
	public static final String OPTIONS_RETUNS_METADATA_ATTR = "optionsReturnsMetadata";
	//============================================================================================
	// Data
	//============================================================================================
	private boolean optionsReturnsMetadata;
} // end RESTBinding
