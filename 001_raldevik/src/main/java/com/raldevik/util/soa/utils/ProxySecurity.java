package com.raldevik.util.soa.utils;

import com.raldevik.protocol.creds.APCredentialSet;
import com.raldevik.protocol.creds.EmptyCredentialSet;

/**
 * Allows proxy subclasses to set credentials
 * @see com.raldevik.protocol.creds.APCredentialSet
 */
public interface ProxySecurity {
    /** 
     * Empty credential set
     * @see com.raldevik.protocol.creds.EmptyCredentialSet
     * */
    static final APCredentialSet EMPTY_CREDSET =
        EmptyCredentialSet.getInstance();

    /** 
     * Returns credentials for transport operations
     * @return the transport credentials
     * @see com.raldevik.protocol.creds.APCredentialSet
     * */
     APCredentialSet getTransportCreds();

    /** 
     * Sets credentials for transport operations
     * @param credset the transport credentials
     * @see com.raldevik.protocol.creds.APCredentialSet
     * */
    void setTransportCreds(APCredentialSet credset);

    /** 
     * Returns credentials for application operations
     * @return the application credentials
     * @see com.raldevik.protocol.creds.APCredentialSet
     * */
     APCredentialSet getApplicationCreds();

    /** 
     * Sets credentials for application operations
     * @param credset the application credentials
     * @see com.raldevik.protocol.creds.APCredentialSet
     * */
     void setApplicationCreds(APCredentialSet credset);
}
