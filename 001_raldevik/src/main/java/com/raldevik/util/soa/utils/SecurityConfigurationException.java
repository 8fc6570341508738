package com.raldevik.util.soa.utils;

/**
Exception class if there is a conflict in the generated security configuration
*/
public class SecurityConfigurationException extends Exception{

    /**
     * Checked exception carrying only a message, with no cause.
     */
    public SecurityConfigurationException(String msg) {
        super(msg);
    }
}
