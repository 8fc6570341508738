/*
 * Registers the REST binding factory and the REST binding filter. ensureLoaded creates and
 * initializes one instance only when none is stored. The backplane entry stores the given instance
 * and then runs the same registration.
 */
package com.raldevik.util.wsdl;

import com.raldevik.modman.IModmanBackplane;
import com.raldevik.modman.ModmanModule;

public class RESTModule implements ModmanModule
{
  //============================================================================================
  // module loading
	//============================================================================================
	static void ensureLoaded()
	{
		// Only a call that finds no stored instance registers anything; later calls do nothing.
		if (moduleInstance == null)
		{
			moduleInstance = new RESTModule();
			moduleInstance.initialize();
		} // if
	} // ensureLoaded
	
	//============================================================================================
	// implemented interface: ModmanModule
	//============================================================================================
	public void initialize()
	{
		BindingExtension.register(new RESTBinding.Factory());
		BindingFilters.addSupportedFilter(RESTBinding.FILTER);
	} // initialize()
	//--------------------------------------------------------------------------------------------
	public void initialize(IModmanBackplane modmanBackplane)
	{
		// Storing this instance first makes later ensureLoaded calls do nothing.
		moduleInstance = this;
		initialize();
	} // initialize(modmanBackplane)
	//--------------------------------------------------------------------------------------------
	public void initializationComplete(IModmanBackplane subMbp) { }
	//--------------------------------------------------------------------------------------------
	public void destroy(IModmanBackplane mbp)
	{
	} // destroy()
	//============================================================================================
	// Data
	//============================================================================================
	private static RESTModule moduleInstance;
} // RESTModule
