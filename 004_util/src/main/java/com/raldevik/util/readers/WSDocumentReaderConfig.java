package com.raldevik.util.readers;

import com.raldevik.util.Extension;
import com.raldevik.util.text.TextManager;

/**
 * HTTP request settings. The shared default is loaded once from extension properties; copies can
 * be changed independently.
 */
public class WSDocumentReaderConfig {

    /**
     * Built when the class loads, so property values are read then. Setters on this instance
     * change it for every caller of getDefaultConfig.
     */
    private static final WSDocumentReaderConfig m_defaultConfig = new WSDocumentReaderConfig();

    private static final String PROP_HWR_KEEP_ALIVE = "HttpWebRequest.KeepAlive";
    private static final String PROP_HWR_TIMEOUT = "HttpWebRequest.Timeout";

    private static final boolean DEFAULT_HWR_KEEP_ALIVE = true;
    private static final int DEFAULT_HWR_TIMEOUT = 60000;

    private static TextManager errors = Package.errors;
    private static TextManager texts = Package.texts;

    protected boolean m_keepAlive;
    protected int m_timeout;

    private WSDocumentReaderConfig() {
        // Set the defaults from the extension properties if possible
        readDefaultSettings();
    }

    /**
     * Copy constructor; it does not read extension properties.
     */
    public WSDocumentReaderConfig(WSDocumentReaderConfig other) {
        copy(other);
    }

    public static WSDocumentReaderConfig getDefaultConfig() {
        return m_defaultConfig;
    }

    void copy(WSDocumentReaderConfig other) {
        this.m_keepAlive = other.m_keepAlive;
        this.m_timeout = other.m_timeout;
    }

    /**
     * @return Whether the KeepAlive property is turned on or off
     */
    public boolean isHttpWebRequest_KeepAlive() {
        return m_keepAlive;
    }

    /**
     * @param keepAlive Sets the KeepAlive property
     */
    public void setHttpWebRequest_KeepAlive(boolean keepAlive) {
        m_keepAlive = keepAlive;
    }

    /**
     * @return The Timeout property
     */
    public int getHttpWebRequest_Timeout() {
        return m_timeout;
    }

    /**
     * @param timeout Sets the Timeout property
     */
    public void setHttpWebRequest_Timeout(int timeout) {
        m_timeout = timeout;
    }

    /**
     * Read certain settings from the extension properties
     */
    private void readDefaultSettings() {
        m_keepAlive = getBooleanProperty(PROP_HWR_KEEP_ALIVE, DEFAULT_HWR_KEEP_ALIVE);
        try {
            // Package.texts, not texts: the default config is built before texts is assigned.
            if (Package.texts != null)
                m_timeout = getIntegerProperty(PROP_HWR_TIMEOUT, -1 /* min val */, Integer.MAX_VALUE, DEFAULT_HWR_TIMEOUT, Package.texts.getText("WSDocument-m_timeout"));
            else {
                // Without a texts manager the default of 60000 is not used; the value becomes -1.
                m_timeout = -1; // texts file missing
            }
        } catch (Exception e) {
            // Any failure leaves -1, not DEFAULT_HWR_TIMEOUT.
            m_timeout = -1; // default
        }
    }
    private static boolean getBooleanProperty(String name, boolean defaultValue) {
        // Both properties are read under the WSDLReader component name, not
        // WSDocumentReader.COMPONENT.
        return Extension.getBooleanProperty("com.raldevik.WSDLReader", name, defaultValue, WSDocumentReaderConfig.class);
    }

    private static int getIntegerProperty(String name, int minVal, int maxVal, int defaultValue, String description) {
        return Extension.getIntegerProperty("com.raldevik.WSDLReader", name, minVal, maxVal, defaultValue, description, WSDocumentReaderConfig.class);
    }
}
