package com.raldevik.util.security.keystore;

import com.raldevik.util.security.CryptoProvider;

/**
 * Contains a key for use by the AP Keystore 1.0 (APKS v1.0) file when retrieving keys from an APKS 1.0 file store's implementation of {@link KeyLoader}.
 * 
 */
public class AESKeyHolder extends KeyHolder {

    private byte[] value;
    
    /**
     * 
     * @param status the key state
     * @param name the name of the key
     * @param date the date string
     * @param key the value of the key
     */
    public AESKeyHolder(byte status, String name, String date, byte[] key) {
        super((byte) 1, (byte) 1, status, name, date);
        value = key;
    }
    
    /**
     * 
     * @param status the key state
     * @param name the name of the key
     * @param key the value of the key
     */
    public AESKeyHolder(byte status, String name, byte[] key) {
        super((byte) 1, (byte) 1, status, name);
        value = key;
    }
    
    /* (non-Javadoc)
     * @see com.raldevik.util.security.keystore.KeyHolder#getValue()
     */
    public byte[] getValue() {
        return value;
    }
      
    /**
     * Creates a key with state 2
     * @param name the name of the key
     * @param value the key data
     * @return a key object
     * @throws Exception
     */
    public static KeyHolder createKey(String name, byte[] value) throws Exception {
        return new AESKeyHolder((byte) 2, name, value);
    }

    /**
     * Creates a key with state 2.  This method should not
     * be used since the length of the key will depend on whether
     * unlimited JCE policy files are installed.
     * @param name the name of the key
     * @param size size of key in bits
     * @return a key object
     * @throws Exception
     */
    public static KeyHolder createKey(String name, int size) throws Exception {
        byte[] value = CryptoProvider.generateAESKey(size);
        return new AESKeyHolder((byte) 2, name, value);
    }

    /**
     * Creates a key with state 2, trying 256, 192 and then 128 bit key sizes
     * @param name the name of the key
     * @return a key object
     * @throws Exception
     */
    public static KeyHolder createKey(String name) throws Exception {
        try {
            return createKey(name, 256);
        }catch(Exception e) {
            try {
                return createKey(name, 192);
            }catch(Exception ee) {
                return createKey(name, 128);
            }
        }
    }
}
