package com.raldevik.util.soa.utils;

import java.util.Map;

/**
    Abstraction for a SOAP proxy.  This allows the underlying proxy implementation to
    be swapped out with minimal disruption.
*/

public interface Proxy extends InstanceCreator, ProxySecurity
{

    /**
        Set the values (name-->value) for this instance.
        @param values The vales to set
    */
    void setValuesMap(Map values);

    /**
        Get the map of values.
        @return The values map
    */
    Map getValuesMap();

    /**
         Get the retry handler
         @return The retry handler
    */
    RetryHandler getRetryHandler();

    /**
         Set the RetryHandler to use when an attempt to invoke the method fails because of an exception
         of some type.
         @param retryHandler The RetryHandler (or subclass) to set.
         @return The retry handler
    */
    RetryHandler setRetryHandler(RetryHandler retryHandler);

    /**
        true for a connection that may be used for more than just the current call.
    */

    boolean isKeepAlive();

    /**
        Same as isKeepAlive except you can set it true or false.
    */

    void setKeepAlive(boolean b);

    /**
         Should we try invoking this method without Transport, i.e. as a "shortcut".

      @return Returns the shortcut.

        @see #setShortcut
    */
    boolean isShortcut();
    /**
        Should we try invoking this method without Transport, i.e. as a "shortcut".
         @param shortcut To be set to.
        @see #isShortcut
    */

    void setShortcut(boolean shortcut);
    /**
        Return the service/protocol URL for the proxy.
        @return The URL
    */
    String getURL();

    /**
        @return true if the proxy is shared by other VM's, false otherwise
    */
    boolean isShared();

    /**
        @see #isShared
        @param isShared true if the proxy is shared by other VM's, false otherwise
    */
    void setShared(boolean isShared);
}
