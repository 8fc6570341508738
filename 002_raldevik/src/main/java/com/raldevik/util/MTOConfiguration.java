package com.raldevik.util;

/**
 * Provides access to some of the system properties used
 * by the MTO runtime.
 **/
public class MTOConfiguration {

    private static boolean _apDoNotTranslate;

    /**
     * Static, so it is shared process-wide. It stays null, and getLTAPort() returns null, until
     * setLTAPort is called.
     */
    private static String ltaPort = null;

    /**
     * Returns configured value.
     * @return always true
     */
    public boolean getMTOEnabled() {
        return true; // MTO is always enabled.
    }
    
    /**
     * Returns configured value.
     * @return Type of MTO logging
     */
    public String getMTOLoggingType()  {
        // The property is read on every call, so changing it takes effect at once. Unset gives
        // "none".
        String mtoDebug =
            System.getProperty("com.raldevik.MTODebug");
        if (mtoDebug == null) return "none";
        return mtoDebug;
    }
    
    /**
     * Returns a string containing the file name, if any,
     * of the MTO log.
     * @return MTO log file
     */
    public String getLogFile() {
        // Null when the property is not set.
        return System.getProperty("com.raldevik.MTOTraceFile");
    }

    /**
     * Has no effect; MTO is always enabled.
     * @param enabled Whether MTO is enabled
     */
    public static void setMTOEnabled(boolean enabled) {
    }

    /**
     * Tells the MTO runtime library to connect to AP on the
     * specified port.
     * @param port The name of the port for the LTA
     */
    public static void setLTAPort(String port) {
        ltaPort = port;
    }

    public static String getLTAPort() {
        return ltaPort;
    }
}
