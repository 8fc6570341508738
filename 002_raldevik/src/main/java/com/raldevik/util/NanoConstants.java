package com.raldevik.util;

/**
 * Define constants that are useful to both server Instances and
 * their NanoAgents.
 *
 **/
public final class NanoConstants
{
    /**
     * The environment variable name, corresponding to the
     * directory into which the NanoAgent was installed
     */
    public static final String AP_NANO_HOME       = "AP_NANO_HOME";

    /**
     * The environment variable name, corresponding to the
     * directory from which the agent's configuration files are read.
     */
    public static final String AP_NANO_CONFIG     = "AP_NANO_CONFIG";

    /**
     * The environment variable name, corresponding to the
     * agent's configuration filename. This is useful to deploy a Nano Agent
     * (or a NanoLiteAgent) that requires that run-time configuration be
     * provided using a non-default run-time configuration file (typically,
     * <code>agent.cfg</code>).
     *
     * This configuration file name is expected to be unadorned
     * (e.g. &quot;<code>agent.cfg</code>&quot;), since it may need to be
     * evaluated relative to both <code>$(AP_NANO_HOME)</code> and
     * <code>$(AP_NANO_CONFIG)</code> (in that order).
     *
     * @see #AP_NANO_HOME
     * @see #AP_NANO_CONFIG
     */
    public static final String NANOAGENT_CONFIG_FILE = "NANOAGENT_CONFIG_FILE";

    /**
     * Ends in a colon, so appending a genre name gives a full URN. For example, with
     * WEB_APP_GENRE_NAME it gives "urn:com.raldevik.servicegenres:WEB_APP".
     */
    public static final String GENRE_PREFIX             = "urn:com.raldevik.servicegenres:";
    /**
     * Bare genre names, without GENRE_PREFIX.
     */
    public static final String WEB_APP_GENRE_NAME       = "WEB_APP";
    public static final String SERVLET_GENRE_NAME       = "SERVLET";
    /**
     * The transport name and its URN are separate literals. Changing one does not change the
     * other.
     */
    public static final String APOBSERVER_TRANSPORT_NAME = "RaldeVikObservedMessage";
    public static final String APOBSERVER_TRANSPORT_URN  = "urn:com.raldevik.transport.observer";

    
    // only static constants
    private NanoConstants() 
    {
    }
}
