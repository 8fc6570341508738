package com.raldevik.util.security;

/**
 * A (G/L)obal Extension point to override the default AES Key shipped with AP Components. 
 */
public interface SystemDefaultAESKeyOverrider {

    /**
     * A String to report out the status of the override customization;
     * @return the override status
     */
    public abstract String reportOverrideStatus();

    /**
     * Reports the override key that will override the default key shipped with AP Systems.
     * @return the key to use instead of the default key
     */
    public abstract EncryptionEngineExtension.AESKeyToUse getAESKeyOverride();
}
