package com.raldevik.util.security;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.Resources;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for security services.
 *
 */
public final class SecurityUtils {
    /**
     * The name of the identity logger ("com.raldevik.identityinfo").
     */
    public static final String IDENTITY_LOGGER_NAME = "com.raldevik.identityinfo";
    
    private static Logger identityLogger = APLogManager.getLogger(IDENTITY_LOGGER_NAME);
    private static final String AP_DEFAULT_TOKEN = "AP-DEFAULT";
    private static final String RESOURCE_PROTOCOL_PREFIX = "resource://";
    
    private SecurityUtils() {
    }

    /**
     * Logs debug information.
     * <p>
     * @param msg information to log at the <code>FINE</code> level
     */
    public static void logSecurityInfo(String msg) {
        if (identityLogger.isLoggable(Level.FINE))        
            identityLogger.fine(msg + ObjectUtil.getResourceLoggingInfo());
    }
    
    /**
     * Gets an input stream to a trust/key store file. Handles "AP-DEFAULT", "AP-DEFAULT" + filename, "filename" and URL.
     * 
     * @param storeLocation the key or trust store location
     * @return the input stream
     * @throws IOException Thrown if we could not find the key or trust store.
     */
    public static InputStream getKeystoreInputStream(String storeLocation)
        throws IOException {

        return getKeystoreInputStream(storeLocation, null);
    }
    
    /**
     * Gets an input stream to a trust/key store file. Handles "AP-DEFAULT", "AP-DEFAULT" + filename, "filename", "AP-EMBEDDED" and URL.
     * 
     * @param storeLocation the key or trust store location
     * @param storeContent the key or trust store EMBEDDED content bytes
     * @return the input stream
     * @throws IOException Thrown if we could not find the key or trust store.
     */
    public static InputStream getKeystoreInputStream(String storeLocation, byte[] storeContent)
        throws IOException {
        
        if(storeLocation.startsWith(AP_DEFAULT_TOKEN)){
            String realLocation = RESOURCE_PROTOCOL_PREFIX + getKeysRealLocation(storeLocation);
            return Resources.getResourceAsStream(realLocation.substring(RESOURCE_PROTOCOL_PREFIX.length() + 1), SecurityUtils.class);
        }
        
        if(storeLocation.equals("AP-EMBEDDED")) {
            if (storeContent == null) {
                throw new IOException(Package.errors.getText("Trust-store-content-is-null"));
            }
            return new ByteArrayInputStream(storeContent);
        }

        //Maybe the location is a filename, try to open resource as a file:
        File storeFile = new File(storeLocation);
        if(storeFile.exists())
            return new FileInputStream(storeFile);
        
        //Maybe the location is a URL, try to open resource as a URL:
        return new URL(storeLocation).openStream(); //Will throw IOException if resource cannot be found at URL.
    }
    
    private static String getKeysRealLocation(String location) {
        final String KEYS_PATH = "/resources/keys";
        final String KEYS_142_PATH = "/resources/keys_j2se1.4.2";
        
        if(location != null && location.indexOf(AP_DEFAULT_TOKEN) != -1){
            String keysLocation = KEYS_PATH;
            if(isIncompatibleKeystoreJavaVersion())
                keysLocation = KEYS_142_PATH;
            location = keysLocation + location.substring(AP_DEFAULT_TOKEN.length());
            return location;
        }
        else
            return location;
    }

    /**
     * Checks if the JRE has a known incompatibility issue, such that the AP-DEFAULT keystore will not work out of box unless it is switched to the older format.
     * This is the case for a Sun 1.4.2 JRE without an update number or with update _01 to _04.
     * @return true if this JRE has this incompatibility issue, otherwise false.
     */
    private static boolean isIncompatibleKeystoreJavaVersion() {
        String vendor = System.getProperty("java.vendor");            
        if(!"Sun Microsystems Inc.".equalsIgnoreCase(vendor))
            return false;
        
        String javaVersion = System.getProperty("java.version");
        
        if(javaVersion == null || javaVersion.indexOf("1.4.2") == -1)
            return false;
                    
        if(javaVersion.indexOf("_") != -1 &&      //The version is compatible if it has an update number that is not one of the known incompatible ones (_01 to _04).
           javaVersion.indexOf("_01") == -1 &&
           javaVersion.indexOf("_02") == -1 &&
           javaVersion.indexOf("_03") == -1 &&
           javaVersion.indexOf("_04") == -1)

            return false;

        return true;
    }
}
