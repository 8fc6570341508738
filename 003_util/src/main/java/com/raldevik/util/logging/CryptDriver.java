package com.raldevik.util.logging;

import com.raldevik.util.security.AESEncryptionDriver;

/**
 * Overrides only the type and description reported by AESEncryptionDriver.
 */
public class CryptDriver extends AESEncryptionDriver {

	private static final String DRIVER_TYPE = "CRYPTAES";
	private static final String DRIVER_DESC = "Crypt Rijndael/AES";

    /**
     * Returns the driver type.
     */
    public String getDriverType() {
        return DRIVER_TYPE;
    }

    /**
     * Returns a description of the driver.
     */
    public String getDescription() {
        return DRIVER_DESC;
    }
    
}
