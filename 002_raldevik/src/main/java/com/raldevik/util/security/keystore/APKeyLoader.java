package com.raldevik.util.security.keystore;

import java.util.Date;
import java.util.Iterator;

/**
 * An implementation of a {@link KeyLoader} that will load keys from a keystore file in the AP keystore format.
 * 
 */
public class APKeyLoader
    extends KeyLoader
{
    
    /**
     * @param location the keystore location
     * @param password the keystore password
     */
    public APKeyLoader(String location, String password) {
        super(location, password);
    }

    /* (non-Javadoc)
     * @see com.raldevik.util.security.keystore.KeyLoader#getLoaderType()
     */
    public String getLoaderType() {
        return "apks";
    }

    /* (non-Javadoc)
     * @see com.raldevik.util.security.keystore.KeyLoader#loadKeystore(java.lang.String, java.lang.String)
     */
    protected Object loadKeystore(String filename, String password) {
        return APKeystore.load(filename, password);
    }
    
    /* (non-Javadoc)
     * @see com.raldevik.util.security.keystore.KeyLoader#loadKeysFromStore(java.lang.Object)
     */
    protected void loadKeysFromStore(Object keystore) {
        APKeystore apks = (APKeystore)keystore;
        Iterator it = apks.getKeyNames().iterator();
        while(it.hasNext()) {
            String name = (String)it.next();
            KeyHolder kh = (KeyHolder)apks.getKey(name);
            // keys in state 5 are skipped
            if (kh.getState() != 5) {
                KeyData kd = addKey(name, kh.getValue(), KeyHolder.algorithmToString(kh.getAlgorithm()));
                kd.setState(kh.getState());
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.raldevik.util.security.keystore.KeyLoader#checkKeystoreUseDate(java.lang.Object)
     */
    protected long checkKeystoreUseDate(Object keystore) {
        APKeystore apks = (APKeystore)keystore;
        String useDateStr = apks.getValidAfter();
        if (useDateStr != null && useDateStr.length() > 0) {
            Date useDate = KeyHolder.getDate(useDateStr);
            long waitForKeystore = useDate.getTime() - System.currentTimeMillis();
            if (waitForKeystore > 0) {
                return waitForKeystore;
            }
        }
        return 0L; // safe as long as the current date cannot be prior to January 1, 1970
    }
    
}
