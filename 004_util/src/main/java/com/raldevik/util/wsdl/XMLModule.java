package com.raldevik.util.wsdl;

import com.raldevik.modman.IModmanBackplane;
import com.raldevik.modman.ModmanModule;

/**
 * Module ensures that the WSDL reading APIs are initialized for RaldeVik XML Bindings.
 *
 * Upon initalization, this module will setup the wsdl reader to be able to locate XMLBindings.
 */
public class XMLModule implements ModmanModule
{
    /**
     * A non-null instance marks the XML binding factory and filter as already registered.
     */
    private static XMLModule moduleInstance;


    static void ensureLoaded()
    {
        // Registration happens only the first time, when no module instance exists yet.
        if (moduleInstance == null) {
            moduleInstance = new XMLModule();
            moduleInstance.initialize();
        }
    }


    /**
     * This end-run will intialize the XML parts of the WSDLReader.
     */
    public void initialize()
    {
        // Registering the factory lets the reader build XMLBinding for apxml:binding elements. The
        // filter makes XML bindings selectable.
        BindingExtension.register(new XMLBinding.Factory());
        BindingFilters.addSupportedFilter(XMLBinding.FILTER);
    }

    /**
     * Call initialization, and remember our module instance so that the endrun will not run
     * initialize again.
     *
     * @see com.raldevik.modman.ModmanModule
     *
     * @param modmanBackplane the runtime modman/moduleFabric
     */
    public void initialize(IModmanBackplane modmanBackplane)
    {
        // Recording this instance first stops a later ensureLoaded from registering the factory
        // and filter again.
        moduleInstance = this;
        initialize();
    }


    /**
     * We don't care.
     *
     * @see com.raldevik.modman.ModmanModule
     *
     * @param mbp the backplane
     */
    public void initializationComplete(IModmanBackplane mbp)
    {}


    /**
     * We don't care.
     *
     * @see com.raldevik.modman.ModmanModule
     * @param mbp the backplane
     */
    public void destroy(IModmanBackplane mbp)
    {}
}
