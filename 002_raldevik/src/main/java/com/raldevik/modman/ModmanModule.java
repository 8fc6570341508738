package com.raldevik.modman;

/**
 * Each of the three lifecycle methods receives the backplane as its only argument.
 */
public interface ModmanModule
{
    /**
     * Initializes this module.
     */
    public void initialize(IModmanBackplane backplane);


    /**
     * Called when all modules have been initialized.
     */
    public void initializationComplete(IModmanBackplane backplane);

    /**
     * Terminates the module
     */
    public void destroy(IModmanBackplane backplane);
}
