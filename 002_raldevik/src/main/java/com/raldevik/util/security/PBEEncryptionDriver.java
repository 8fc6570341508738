package com.raldevik.util.security;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encryption based on a password.
 */
public class PBEEncryptionDriver extends EncryptionDriverBase {
    /** AP Password based encryption with MD5 and DES. */
    public static final String TYPE = "APPBE";
    
    /** The system property that holds the PBE encryption password. */
    public static final String ENCRYPTION_PASSWORD_PROPERTY =
        "com.raldevik.security.encryption.PBEPassword";
    
    private static final String CLASS_NAME = PBEEncryptionDriver.class.getName();

    private static Logger logger = APLogManager.getLogger(CLASS_NAME);
    private static TextManager errors = Package.errors;

    private String _dp = "$q@l6p2N_m";
    private static final int SALT_LENGTH = 8;
    
    /**
     * Initialize the driver.
     */
    public PBEEncryptionDriver() {
        String sysPropPassword = System.getProperty(ENCRYPTION_PASSWORD_PROPERTY);
        if (sysPropPassword != null)
            _dp = sysPropPassword;
    }
    
    /* (non-Javadoc)
     * @see com.raldevik.util.security.EncryptionDriver#encrypt(byte[], java.lang.String)
     */
    public byte[] encrypt(byte[] clearBytes, String keyname) throws InvalidEncryptionException {
        if (clearBytes == null) clearBytes = new byte[0];
        
        String password = getPBEPassword(keyname);
        byte[] salt = new byte[SALT_LENGTH];
        CryptoProvider.nextRandomBytes(salt);
        byte[] cipherBytes = null;
        try {
            cipherBytes = CryptoProvider.encryptPBEMD5DES(clearBytes, salt, password);
        }catch(Exception e) {
            String msg = errors.getText("PBE-encryption", new Object[] { e.getMessage() });
            logger.log(Level.WARNING, msg);
            throw new InvalidEncryptionException(msg, e);
        }
        byte[] cipherData = new byte[salt.length + cipherBytes.length];
        System.arraycopy(salt, 0, cipherData, 0, salt.length);
        System.arraycopy(cipherBytes, 0, cipherData, salt.length, cipherBytes.length);
        return cipherData;
    }

    private String getPBEPassword(String keyname) {
        String pwd = getPassword(keyname);
        if (pwd == null) pwd = _dp;
        return pwd;
    }
    
    /**
     * This is a driver hook to get the password used to encrypt/decrypt the data based on the key name.
     * The driver might use the key name to obtain its password which is used for password based encryption.
     * If this returns null, the default password is used.
     * <p>The key parameter may be null.
     * @param keyname the name of the key
     * @return the password
     */
    protected String getPassword(String keyname) {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.raldevik.util.security.EncryptionDriver#decrypt(byte[], java.lang.String)
     */
    public byte[] decrypt(byte[] cipherBytes, String keyname) throws InvalidEncryptionException {
        String password = getPBEPassword(keyname);
        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy(cipherBytes, 0, salt, 0, SALT_LENGTH);
        byte[] cipherData = new byte[cipherBytes.length - SALT_LENGTH];
        System.arraycopy(cipherBytes, SALT_LENGTH, cipherData, 0, cipherData.length);
        try {
            return CryptoProvider.decryptPBEMD5DES(cipherData, salt, password);
        }catch(Exception e) {
            String msg = errors.getText("PBE-decryption", new Object[] { e.getMessage() });
            logger.log(Level.WARNING, msg);
            throw new InvalidEncryptionException(msg, e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.raldevik.util.security.EncryptionDriver#getDriverType()
     */
    public String getDriverType() {
        return TYPE;
    }
    /* (non-Javadoc)
     * @see com.raldevik.util.security.EncryptionDriver#getDescription()
     */
    public String getDescription() {
        return "AP password based encryption with MD5 and DES";
    }
}
