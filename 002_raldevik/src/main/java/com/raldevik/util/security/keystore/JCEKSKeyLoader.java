/*
 * Opens a keystore in the Java JCEKS format and copies every key it holds into the base KeyLoader
 * through addKey. loadKeysFromStore expects the KeyStore object that loadKeystore returns, and
 * each step turns its failures into a KeystoreRuntimeException.
 */
package com.raldevik.util.security.keystore;

import com.raldevik.util.KeystoreRuntimeException;
import com.raldevik.util.security.SecurityUtils;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;

/**
 * An implementation of a {@link KeyLoader} that will load keys from a keystore file in the Java JCEKS format.
 * 
 */
public class JCEKSKeyLoader
    extends KeyLoader
{
	/**
     * @param location the keystore location
     * @param password the keystore password
     */
    public JCEKSKeyLoader(String location, String password)
    {
        super(location, password);
    }

    private static boolean _apDoNotTranslate = false;
    
    /* (non-Javadoc)
     * @see com.raldevik.util.security.keystore.KeyLoader#loadKeysFromStore(java.lang.Object)
     */
    protected void loadKeysFromStore(Object keystore) {
        KeyStore ks = (KeyStore)keystore;
        try {
            for(Enumeration enumAlias = ks.aliases(); enumAlias.hasMoreElements();) {
                String name = (String)enumAlias.nextElement();
                Key key = null;
                try {
                    // Each entry is unlocked with the same password as the keystore itself. A
                    // KeyStoreException on one alias is ignored, so that alias is skipped.
                    key = ks.getKey(name, getPassword().toCharArray());
                }catch(KeyStoreException kse) {
                }
                // getKey returns null for an alias that holds no key, such as a certificate-only
                // entry, so such entries are left out.
                if(key != null) {
                    addKey(name, key.getEncoded(), key.getAlgorithm());
                }
            }
        }catch(Exception e) {
            // Other failures, such as a key whose password differs from the store's, end the whole
            // load instead of skipping that key.
            throw new KeystoreRuntimeException("Failed to load the java keystore keys - " + e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.raldevik.util.security.keystore.KeyLoader#loadKeystore(java.lang.String, java.lang.String)
     */
    protected Object loadKeystore(String filename, String password) {

        try {                                          
            KeyStore ks = KeyStore.getInstance("jceks");
            // The location may start with AP-DEFAULT for a bundled resource, name an existing
            // file, or otherwise be tried as a URL.
            InputStream in = SecurityUtils.getKeystoreInputStream(filename);
            
            //Load the keystore with the password.
            try {
                // The finally block closes the stream even when a wrong password makes load throw.
                ks.load(in, password.toCharArray());
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            return ks;              
        }catch(Exception e) {
            throw new KeystoreRuntimeException("Failed to load the JCEKS keystore " + filename + " - " + e.getMessage(), e);
        }
    }

	/* (non-Javadoc)
	 * @see com.raldevik.util.security.keystore.KeyLoader#getLoaderType()
	 */
	public String getLoaderType() {
		return "jceks";
	}
}
