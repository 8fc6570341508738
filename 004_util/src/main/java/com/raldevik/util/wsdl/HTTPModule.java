package com.raldevik.util.wsdl;

import com.raldevik.modman.IModmanBackplane;
import com.raldevik.modman.ModmanModule;

/**
 * Modman module used for registration of WSDL-related extensions for the HTTP binding.
 */
public class HTTPModule implements ModmanModule {
  private static HTTPModule moduleInstance;

  // Ensure that the module is initialized.
  static void ensureLoaded() {
    // Registers at most once per moduleInstance; a module started through
    // initialize(IModmanBackplane) has already set it, so this does nothing then.
    if (moduleInstance == null) {
      moduleInstance = new HTTPModule();
      moduleInstance.initialize();
    }
  }

  // Initialize this module
  public void initialize() {
    BindingExtension.register(new HTTPBinding.Factory());
    BindingFilters.addSupportedFilter(HTTPBinding.FILTER);
  }

  public void initialize(IModmanBackplane modmanBackplane) {
    moduleInstance = this;
    initialize();
  }
  
  public void initializationComplete(IModmanBackplane mbp) {
  }
  
  public void destroy(IModmanBackplane mbp) {
  }
}
