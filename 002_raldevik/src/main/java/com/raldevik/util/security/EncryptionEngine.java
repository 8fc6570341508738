package com.raldevik.util.security;

import com.raldevik.util.Extension;
import com.raldevik.util.Radix64;
import com.raldevik.util.StringUtil;
import com.raldevik.util.security.keystore.KeyHolder;
import com.raldevik.util.security.keystore.KeyLoader;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for all text encryption/decryption operations using the 
 * default or custom installed encryption driver.
 * 
 * Provides utility functions to process strings which require
 * encrypting. Encryption is based on the default EncryptionDriver
 * installed which by default is based on an AES Encryption 
 * implementation. 
 * 
 * It is possible to create custom EncryptionDrivers and plug them
 * into the EncryptionEngine using the registerEncryptionDriver() method.
 * 
 */
public final class EncryptionEngine 
{
    /**
     * Logger category is this class's fully qualified name.
     */
    private final static  String                      CLASS_NAME = "com.raldevik.util.security.EncryptionEngine";
    private static Logger s_logger = APLogManager.getLogger(CLASS_NAME);
    private static TextManager s_errors = Package.errors;
    
    /**
     * Extension component under which every aes.* and customDriver* property below is read.
     */
    public static final String SEC_ENCRYPTION = "com.raldevik.security.encryption";
    
    // aes defaults
    public static final String AES_KEYSTORE_URI = "aes.keystore.location",
                               AES_KEYSTORE_TYPE = 
                               "aes.keystore.type",
                               AES_KEYSTORE_PASSWORD = 
                               "aes.keystore.password",
			                   AES_KEYSTORE_CHECK_RATE = 
			                   "aes.keystore.checkRate",
			                   CUSTOM_DRIVER_PROPERTY_NAME = 
			                   "customDriver";
	 		                   
    /**
     * Created lazily by getInstance; every public static entry point goes through it, so the first
     * call of any of them runs initialize and may throw IllegalStateException.
     */
    private static EncryptionEngine _instance;
    
    // driver tables
    private Map 					encDrivers = new HashMap();
    /**
     * Holds the first driver registered, unless a later registration asks to be the default.
     * Drivers are keyed in encDrivers by getDriverType(), and a second driver with the same type
     * replaces the first.
     */
    private EncryptionDriver		_defaultEncryptionDriver = null;
    private KeyLoader				_aesKeyloader;
    
    // private constants for protocol formatting
    private static final byte     ENC_PROTOCOL_HEADER    = 1;
    /**
     * Marker bytes that frame driver type and key name ahead of the driver's ciphertext (layout in
     * isEncrypted; 17 is the 0x11 shown there). Changing any value leaves existing ciphertext
     * unrecognised by doDecryption.
     */
    private static final byte     ENC_PROTOCOL_DELIMITER = 2;
    private static final byte     ENC_PROTOCOL_TRAILER   = 3;
    private static final byte     ENC_PROTOCOL_VERSION   = 17;    
    
    private static final String   EMPTY_STRING           = "";
    private static final String   NOT_DECRYPTED          = "Cipher text left encrypted ";
    
    private EncryptionEngine() {}
    
    /**
     * Returns an initialized instance of EncryptionEngine.
     */
    private synchronized static EncryptionEngine getInstance()
    {
    	// _instance is assigned before initialize runs. If initialize throws, it is reset so that
    	// the next call runs initialize again on a new instance.
    	if (_instance == null)
    	{    	
    		_instance = new EncryptionEngine();
    		try
    		{
    			_instance.initialize();
    		}
    		catch (RuntimeException e)
    		{
    			_instance = null;
    			throw e;
    		}
    	}

    	return _instance;
    }
    
    /**
     * Initialize will check that an appropriate Encryption Driver
     * is available, otherwise notify the client.
     * Will performs steps to register default drivers as necessary.
     */
    private void initialize()
    {
    	// Registration order decides the default driver. AES registers first, so it becomes the
    	// default. PBE does not replace it. Only a custom driver without the '#' prefix, and not
    	// preceded by a '!' entry, takes it over.
    	boolean hasDriver;
    	EncryptionDriver aesDriver = null;
    	EncryptionDriver pbeDriver = null;

        try
        {
        	// Driver constructors may throw. The failure is only logged, and a null driver is
        	// skipped below.
        	pbeDriver = new PBEEncryptionDriver(); 
        }
        catch(Exception e)
        {   
            s_logger.info("PBE encryption driver is not available: " + e.getMessage());  
        }

        try
        {
            aesDriver = new AESEncryptionDriver();
        }
        catch (Exception e)
        {
            s_logger.info("AES encryption driver is not available: " + e.getMessage());
        }
    
    	hasDriver = false;
    	if (aesDriver != null && aesDriver.isAvailable())
    	{
    		// Stays null unless aes.keystore.location is configured. Only then is the AES driver
    		// registered with a keystore loader.
    		_aesKeyloader = null;
    		
            // Goes through the static getInstance. This works during initialization because
            // _instance is already assigned and the class monitor is reentrant.
            registerEncryptionDriver(aesDriver);
            
            hasDriver = true;
            
        	// if user has supplied aes keystore in config, then use it
            String location = 
            	Extension.getProperty(
            		SEC_ENCRYPTION, 
            		AES_KEYSTORE_URI, 
            		null, 
            		getClass()
            	);
	
            if( location != null )
            {
	            String	password, 
	            		type, 
	            		refreshRate;
	            
	            password = 
	            	Extension.getProperty(
	            		SEC_ENCRYPTION, 
	            		AES_KEYSTORE_PASSWORD, 
	            		null, 
	            		getClass()
	            	);
	            
	            // The keystore type defaults to "apks" when not configured.
	            type = 
	            	Extension.getProperty(
	            		SEC_ENCRYPTION, 
	            		AES_KEYSTORE_TYPE, 
	            		"apks", 
	            		getClass()
	            	);
	            
	            refreshRate = 
	            	Extension.getProperty(
	            		SEC_ENCRYPTION, 
	            		AES_KEYSTORE_CHECK_RATE, 
	            		null, 
	            		getClass()
	            	);
	            
	            // With no check rate, the loader picks its own schedule. A rate that is not an
	            // integer falls back to the same three-argument call, and a warning is logged.
	            if (refreshRate == null)
	            {
		            _aesKeyloader = 
		            	KeyLoader.getKeyLoader(
		            		type, 
		            		location, 
		            		password
		            	);
	            }
	            else
	            {
	            	try
	            	{
	            		int checkRate = Integer.parseInt(refreshRate);
	            		_aesKeyloader =
	            			KeyLoader.getKeyLoader(
	            				type,
	            				location,
	            				password,
	            				checkRate
	            			);
	            	}
	            	catch (NumberFormatException e)
	            	{
            			_aesKeyloader = 
			            	KeyLoader.getKeyLoader(
			            		type, 
			            		location, 
			            		password
			            	);
	            		s_logger.warning("Invalid key store timer check rate: "
	            			+ refreshRate + " - it should be an integer representing a time in " 
	            			+ " minutes." + " The default key store timer check rate will be used ("
	            			+ 60 + " minutes). "
	            			+ "Use the value -1" + " to load the key store only once without any further keystore" 
	            			+ " check."); 
	            	}
	            }
            }
        
    		if (_aesKeyloader != null)
	            _aesKeyloader.registerDriver(
	            	aesDriver, 
	            	KeyHolder.algorithmToString(
	            		(byte) 1
	            	)
	            );        	
    	}
    	
    	// Registered without asking to be default, so PBE is the default only when AES was not
    	// registered.
    	if (pbeDriver != null && pbeDriver.isAvailable())
    	{
            registerEncryptionDriver(pbeDriver);
            
            hasDriver = true;
    	} 
    	
    	// Load any custom encryption drivers from configuration:
        // "customDriver" followed by "customDriver0" .. "customDriver9".
    
    	int driverIdx = -1;
		// The loop runs driverIdx from -1 to 9. -1 reads "customDriver", and 0..9 read
		// "customDriver0".."customDriver9". An unprefixed entry becomes default only while no '!'
		// entry has been seen yet.
		boolean hasExplicitEncryptionDriver = false;
		do
		{
			String driverPropertyName = CUSTOM_DRIVER_PROPERTY_NAME;
	    	
			if (driverIdx >= 0)
				driverPropertyName += Integer.toString(driverIdx);
			
	    	String customDriver = 
	    			Extension.getProperty(
	    					SEC_ENCRYPTION,
	    					driverPropertyName,
	    					null,
	    					getClass()
	    			);
	    	// Missing or empty properties skip this index without a message.
	    	if (customDriver != null && !customDriver.equals(EMPTY_STRING))
	    	{
	    		boolean required = false;
	    		boolean defaultDriver = !hasExplicitEncryptionDriver;
	    		
	    		customDriver = customDriver.trim();
	    		// A leading '#' registers the driver but never as default. A leading '!' makes it
	    		// the default and required.
	    		if (customDriver.startsWith("#"))
	    		{
	    			// specify explicitly not to make it default
	    			defaultDriver = false;
	    			customDriver = customDriver.substring(1);
	    			customDriver = customDriver.trim();
	    		}
	    		else if (customDriver.startsWith("!"))
	    		{
	    			// specify explicitly to make it default
	    			// if the driver will be loaded
	    			defaultDriver = true;
	    			// the driver is required: failing to load it fails initialization
	    			required = true;
	    			hasExplicitEncryptionDriver = true;
	    			customDriver = customDriver.substring(1);
	    			customDriver = customDriver.trim();
	    		}
	    			
	    		try
    			{
    				// Loaded through this class's own class loader. newInstance needs an
    				// accessible no-argument constructor.
    				Class encDriverClass = 
    					this.getClass()
    						.getClassLoader()
    							.loadClass(
    								customDriver
    							);
    				EncryptionDriver encDriver = 
				        (EncryptionDriver)encDriverClass.newInstance();
    				// A driver that loads but reports unavailable is skipped silently, unless it
    				// is required.
    				if (encDriver.isAvailable())
    				{
    					this.registerEncryptionDriver(encDriver, defaultDriver);
      				
    					hasDriver = true;
    				}
    				else
    					if (required)
    					{
    						// initFailed throws IllegalStateException inside this try. The catch
    						// below receives it, and since required is true it calls initFailed
    						// again, so the final message contains this one.
    						initFailed(
    							"The required custom encryption driver " + customDriver 
    								+ " is not available.");
    	    			}
    			}
    			catch (Exception e)
    			{
    				if (!required)
    					s_logger.warning(
    							"Failed loading the custom encryption driver " 
    							+ customDriver + " - " + e.getMessage());
    				else
    					initFailed("Failed loading the required custom encryption driver " 
    							+ customDriver + " - " + e.getMessage());
    			}
	    	}
		}
		while (++driverIdx < 10);    	 
    	     	
    	// Fails only when not a single driver, built-in or custom, was registered.
    	if (!hasDriver)
    	{
    		String aesDriverDescription = ( aesDriver == null ? "(AES Driver is null)" : aesDriver.getDescription());
			String pbeDriverDescription = ( pbeDriver == null ? "(PBE Driver is null)" : pbeDriver.getDescription());
    		initFailed("EncryptionEngine: no encryption driver is available (" + 
    					aesDriverDescription + "/" + pbeDriverDescription + ") - please check the underlying cryptographic configuration" );
    	}
    	
    }
    
    /**
     * Empties the driver table before throwing, so nothing registered during this failed
     * initialization stays usable.
     */
    private void initFailed(String error)
    {
    	encDrivers.clear();
    	s_logger.severe(error);
    	throw new IllegalStateException(
    		"The EncryptionEngine failed to initialize. " + error
    	);
    }
     
    /**
     * Becomes the default only if no default exists yet.
     */
    public static void registerEncryptionDriver(EncryptionDriver encDriver)
    {
        getInstance().registerEncryptionDriver(encDriver, false);
    }

    public static void setDefaultEncryptionDriver(EncryptionDriver encDriver)
    {
        getInstance().registerEncryptionDriver(encDriver, true);
    }

    /**
     * Removes by driver type only. If the removed type is the current default, the default is
     * cleared and the next registered driver becomes the default.
     */
    public static void removeEncryptionDriver(EncryptionDriver encDriver)
    {
        EncryptionEngine engine = getInstance();
        engine.encDrivers.remove(encDriver.getDriverType());
        if (engine._defaultEncryptionDriver != null
            && engine._defaultEncryptionDriver.getDriverType().equals(encDriver.getDriverType()))
            engine._defaultEncryptionDriver = null;
    }

    /**
     * @return EncryptionDriver for type.
     */
    public static EncryptionDriver getEncryptionDriver(String type)
    {
        return (EncryptionDriver)getInstance().encDrivers.get(type);
    }

    public static Set getEncryptionDriverNames()
    {
        // This is the HashMap's live key view, so later registrations and removals show up in it.
        return getInstance().encDrivers.keySet();
    }

    private void registerEncryptionDriver(
        EncryptionDriver encDriver,
        boolean          useAsDefault
    )
    {
        encDrivers.put(encDriver.getDriverType(), encDriver);
        if (_defaultEncryptionDriver == null || useAsDefault)
            _defaultEncryptionDriver = encDriver;
    }
    
    /**
     * Checks given ciphertext to see if it is encrypted.
     * The cipherText should have one of the following formats:
     *
     * 	without key name =  [0x01] [0x11] [0x02] <driverType> [0x02] [0x03] <encrypted data>
     * OR
     *  with key name    =  [0x01] [0x11] [0x02] <driverType> [0x02] <keyName> [0x03] <encrypted data>
     *
     * @return boolean true - if ciphertext is properly formatted 
     * to be encrypted within the factory. 
     */
    public static boolean isEncrypted(String cipherText)
    {
    	// Checks only the framing. It does not require the driver type to be registered or the
    	// data to decrypt. Text that is not Radix64 gives false.
    	boolean isEncrypted = false;
    	if ( cipherText != null )
    	{
	        byte[] encBytes = new byte[0];
	        try 
	        {
				encBytes = Radix64.radix64ToBytes(cipherText);
		        // Length above 3 guarantees that indexes 1 and 2 exist for the checks below.
		        if ((encBytes.length > 3) && (encBytes[0] == ENC_PROTOCOL_HEADER))
		        {
		        	// minimum number of characters
		        	int trailer = getNextDelimiter(encBytes, 0, ENC_PROTOCOL_TRAILER);
		        	// The trailer search starts at index 0, so the first byte equal to 3 anywhere
		        	// in the header counts as the trailer.
		        	if (trailer != -1 &&
		        		encBytes[1] == ENC_PROTOCOL_VERSION &&
		        		encBytes[2] == ENC_PROTOCOL_DELIMITER)
		        	{
		        		// there is another delimiter before the end
		        		int p = getNextDelimiter(encBytes, 3, ENC_PROTOCOL_DELIMITER);
		        		if (p != -1 && p < trailer)
		        			isEncrypted = true;
		        	}
		        }
			} 
	        catch (IllegalArgumentException e)
			{
			}
    	}
    	
        return isEncrypted;
    }
    
    /**
     * Returns the decrypted value of the passed cipher text if encrypted
     * by this factory's installed EncryptionDriver. If the cipher text is
     * not encrypted, then will return original cipher text. Note that if
     * an error occurs during decryption, a warning are logged statement
     * but the method will return the cipher text and not cause an error.
     * Note if cipher text is not encrypted, then the cipher text provided
     * is returned with no loss of data.
     */
    public static String decrypt(String cipherText)
    {
    	// Null in, null out. For any other input that cannot be decrypted, the same string comes
    	// back.
    	if (cipherText == null)
        {
            return null;
        }
		try
		{
	        byte[] cipherData =
	            Radix64.radix64ToBytes(cipherText);
	        byte[] plainData = getInstance().doDecryption(cipherData);
	        // doDecryption returns its own argument whenever it did not decrypt. Reference
	        // equality therefore means "not decrypted", and the caller's text is returned
	        // untouched.
	        if (plainData == cipherData)
	        {
	            return cipherText;
	        }
	        else
	        {
	            // Plaintext is decoded as UTF-8, matching the encoding used by encrypt(String).
	            return StringUtil.readUTF8Bytes(plainData);
	        }
		}
		catch (Exception e)
		{
			// Cipher text can't be decrypted for whatever reason, return it 
			// nonetheless
        	// No warning - it's valid that cipher text will not be decrypted - 
        	// ie. when caller isn't sure if this is encrypted so it tries to 
        	// decrypt it nonetheless, or when encrypting again a string that 
        	// was already encrypted ...
		}

        // Reached after any exception, including Radix64 parse failures.
        return cipherText;    	
    }
    
    /**
     * Returns the decrypted value of the passed binary cipher.
     */
    public static byte[] decrypt(byte[] cipherData)
    {
    	// Returns the same array reference when the data is not recognised or fails to decrypt;
    	// null returns null.
    	return getInstance().doDecryption(cipherData);
    }

    /**
     * Returns the encrypted value of the passed text using the appropriate
     * encryption driver. Will always return the encrypted value. If the
     * passed in text is `null`, the empty string is encrypted.
     */
    public static String encrypt(String text, EncryptionDriver driver)
    {
        if (text == null)
        {
             // Null is encrypted as "", so decrypting the result gives "" rather than null.
             text = EncryptionEngine.EMPTY_STRING;
        }
        byte[] plainData = StringUtil.getUTF8Bytes(text);
        // Radix64 encoding is what decrypt(String) and isEncrypted parse back.
        return Radix64.bytesToRadix64(encrypt(plainData, driver));
        
    }
    
    /**
     * Returns the encrypted value of the passed text using the appropriate
     * default encryption driver. Will always return the encrypted value. If the
     * passed in text is `null`, the empty string is encrypted.
     */
    public static String encrypt(String text)
    {
        if (text == null)
        {
             // Null is encrypted as "", so decrypting the result gives "" rather than null.
             text = EncryptionEngine.EMPTY_STRING;
        }
        byte[] plainData = StringUtil.getUTF8Bytes(text);
        return Radix64.bytesToRadix64(encrypt(plainData));                
    }

    /**
     * Returns the encrypted value using the EncryptionDriver that installed.
     * 
     * @default 	-- This will encrypt the data using the installed, default
     * 			   EncryptionDriver.
     *
     * @return byte[] encrypted value of data. 
     */
    public static byte[] encrypt(byte[] data)
    {
        // Uses whichever driver is currently the default (see registerEncryptionDriver).
        EncryptionDriver driver = getInstance().getDefaultEncryptionDriver();
        if ( driver != null)
        {
            return getInstance().doEncryption(data, driver);
        }
        else
        {
            throw new IllegalStateException(s_errors.getText("No-default-encryption"));
        }
    }
    
    /**
     * Returns the encrypted value using the EncryptionDriver that installed.
     * 
     * @driver	 -- Driver to encrypt the data with.
     *
     * @return byte[] encrypted value of data. 
     */
    public static byte[] encrypt(
    	byte[] 				data, 
    	EncryptionDriver 	driver
    )
    {
        if ( driver != null)
        {
            return getInstance().doEncryption(data, driver);
        }
        else
        {
            throw new IllegalStateException(
            	"Encryption driver specified is null"
            );
        }
    }

    /**
     * @return EncryptionDriver to be returned as the default for those
     * clients not indicating otherwise. By default, will be the first one 
     * installed, unless set to another on (via setDefaultEncryptionDriver()).
     */
    private EncryptionDriver getDefaultEncryptionDriver()
    {
        return _defaultEncryptionDriver;
    }

    private byte[] doEncryption(
    	byte[]				data, 
    	EncryptionDriver 	encDriver
    )
    {
    	byte[] bytes;
    	
        // The whole header must fit in 128 bytes: 3 lead bytes, the driver type, a delimiter, the
        // key name and the trailer. Example: type "AES" (3 bytes) and a 10-byte key name need
        // 3+3+1+10+1 = 18.
        byte[] headerBytes = new byte[128];
        int p=0;

        headerBytes[p++] = ENC_PROTOCOL_HEADER;
        headerBytes[p++] = ENC_PROTOCOL_VERSION;
        headerBytes[p++] = ENC_PROTOCOL_DELIMITER;

        // The driver type is recorded so decryption can look the driver up by getDriverType(). It
        // must not contain byte 2 or 3, which would split the header early.
        bytes = StringUtil.getUTF8Bytes(encDriver.getDriverType());
        System.arraycopy(bytes, 0, headerBytes, p, bytes.length);
        p += bytes.length;

        headerBytes[p++] = ENC_PROTOCOL_DELIMITER;
        
        // retrieve key name
        String keyname = encDriver.getEncryptionKeyName();
        // With no key name, the delimiter is followed directly by the trailer, which is the
        // "without key name" layout.
        if (keyname != null)
        {

        	bytes = StringUtil.getUTF8Bytes(keyname);
	        System.arraycopy(bytes, 0, headerBytes, p, bytes.length);
	        p += bytes.length;
        }
        headerBytes[p++] = ENC_PROTOCOL_TRAILER;
        
        byte[] encrypted;
        
	    try
	    {
	        // The same key name that was written into the header is handed to the driver, so
	        // decryption can pass it back.
	        encrypted = encDriver.encrypt(data, keyname);
	    }
	    catch (InvalidEncryptionException e)
	    {
	        s_logger.warning("Cannot encrypt: " + e.getMessage());
	        // On InvalidEncryptionException no value is returned; the caller gets an exception.
	        throw new IllegalStateException("Cannot encrypt: " + e.getMessage(), e);
	    }
        
        // The result is the header bytes [0, p) followed by the driver output. Example: an 18-byte
        // header and 32 bytes of driver output give 50 bytes.
        byte[] finalCipher = new byte[p+encrypted.length];
        System.arraycopy(headerBytes, 0, finalCipher, 0, p);
        System.arraycopy(encrypted, 0, finalCipher, p,  encrypted.length);
        return finalCipher;
    }

    /**
     * Returns the decrypted bytes, or the very same encBytes reference on any failure. Reason
     * codes, logged only at FINE: 3 means empty or no header, 2 means no trailer, 1 means wrong
     * version or delimiter, 4 means IllegalArgumentException. An unknown driver or a driver
     * failure is logged as a warning instead.
     */
    private byte[] doDecryption(byte[]              encBytes)
    {
    	
        EncryptionDriver encDriver = null;
        int reason = 0;
        
    	if (encBytes == null)
    	{
    		return null;
    	}
        
        try
        {
	        if (encBytes.length <= 0 || encBytes[0] != ENC_PROTOCOL_HEADER)
	        {
	           reason = 3;
	        }
	        else
	        {	        
		        int p = getNextDelimiter(encBytes, 0, ENC_PROTOCOL_TRAILER);
		        if (p == -1)
		        {
		            reason = 2;
		        }
		        else
		        {
		        	String keyname = null;
		        	
		            // Everything after the first trailer byte is the driver's ciphertext. A key
		            // name must therefore not contain byte 3.
		            byte[] encrypted = new byte[encBytes.length-p-1];
		            System.arraycopy(encBytes, p+1, encrypted, 0, encrypted.length);
		
		            if (encBytes[1] == ENC_PROTOCOL_VERSION &&
		                encBytes[2] == ENC_PROTOCOL_DELIMITER)
		            {
		                p = getNextDelimiter(encBytes, 3, ENC_PROTOCOL_DELIMITER);
		                if (p == -1)
		                    throw new IllegalArgumentException("missing delimiter");
		                // The driver type occupies bytes 3 .. p-1, between the two delimiters.
		                String digestDriverType = new String(encBytes, 3, p-3);
		
		                encDriver = (EncryptionDriver)encDrivers.get(digestDriverType);
		
		                if (encDriver != null)
		                {
		                    // p now points just past the second delimiter. A trailer there means
		                    // no key name was written.
		                    p++;
		                    if (encBytes[p] != ENC_PROTOCOL_TRAILER)
		                    {
		                    	int p2 = getNextDelimiter(
		                    		encBytes, 
		                    		p, 
		                    		ENC_PROTOCOL_TRAILER
		                    	);
			                    try
								{
									keyname = 
										new String(
											encBytes, 
											p, 
											p2 - p,
											"UTF-8"
										);
								}
								catch (UnsupportedEncodingException e)
								{
							        s_logger.warning(
							        	NOT_DECRYPTED + "(the EncryptionDriver failed to decrypt) - " + e.getMessage()
							        );
							        // The original array is returned so that decrypt(String) hands
							        // back the caller's text.
							        return encBytes;
								}
		                    }
		                    
		                    try
		                    {
		                       return encDriver.decrypt(encrypted, keyname);
		                    }
		                    catch (InvalidEncryptionException e)
		                    {
		                        s_logger.warning(
		                        	NOT_DECRYPTED + "(the EncryptionDriver failed to decrypt) - " + e.getMessage()
		                        );
		                        return encBytes;
		                    }
		                }
		                else
		                {
		                    s_logger.warning(
		                    	NOT_DECRYPTED + "(no appropriate EncryptionDriver type could be found to process decryption)"
		                    );
		                    // The input is framed but names a driver type that is not registered.
		                    // This is warned about, unlike unframed input.
		                    return encBytes;
		                }
		            }
		            else
		                reason = 1;
		        }
	        }
        }
        catch (IllegalArgumentException e)
        {
        	reason = 4;
        }
        
        // Do not issue warning if text can't be decrypted -- caller might be calling
        // decrypt to make sure if value is really encrypted or is simply in plain
        // format/
        // However, give warning to users if logger is at least at the FINE level, in 
        // case they want to see what might happen to data.
        if (s_logger.isLoggable(Level.FINE))
        	s_logger.fine(
        		NOT_DECRYPTED + "(cipherText doesn't seem encrypted by the EncryptionEngine) - " + reason
        	);
        return encBytes;
    }
    
    
    /**
     * Parses the encryption protocol in cipherText and returns
     * the value for Driver-Type and key name - if key name
     * is supported by underlying key store
     */
    public static EncryptionInfo getEncryptionInfo(String cipherText)
    {
    	
    	// When the text is not framed, only isEncrypted is false: isValid is false and
    	// errorMessage is null.
    	return getInstance().processCipherSyntax(cipherText);
    	
    }
    
    /**
     * Repeats doDecryption's header parsing without decrypting. isValid becomes true only when the
     * driver type is registered.
     */
    private EncryptionInfo processCipherSyntax(String cipherText)
    {
		int reason = 0;
    	EncryptionInfo ei = new EncryptionInfo();
    	ei.isEncrypted = isEncrypted(cipherText);
    	if (ei.isEncrypted)
    	{
		    byte[] encBytes = Radix64.radix64ToBytes(cipherText);
		    
	        if (encBytes.length > 0 && encBytes[0] == ENC_PROTOCOL_HEADER)
	        {
		        int p = getNextDelimiter(
		        	encBytes, 
		        	0, 
		        	ENC_PROTOCOL_TRAILER
		        );
		        if (p != -1)
		        {
		            byte[] encrypted = new byte[encBytes.length-p-1];
		            System.arraycopy(encBytes, p+1, encrypted, 0, encrypted.length);
		            if (encBytes[1] == ENC_PROTOCOL_VERSION &&
			            encBytes[2] == ENC_PROTOCOL_DELIMITER)
		            {
		                p = getNextDelimiter(encBytes, 3, ENC_PROTOCOL_DELIMITER);
		                ei.driverType = new String(encBytes, 3, p-3);
		                EncryptionDriver encDriver = 
		                	(EncryptionDriver)encDrivers.get(ei.driverType);
		                if (encDriver != null)
		                {
		                    p++;
		                    if (encBytes[p] != ENC_PROTOCOL_TRAILER)
		                    {
		                    	int p2 = getNextDelimiter(
		                    		encBytes, 
		                    		p, 
		                    		ENC_PROTOCOL_TRAILER
		                    	);
			                    try
								{
									ei.keyname = 
										new String(
											encBytes, 
											p, 
											p2 - p,
											"UTF-8"
										);
								}
								catch (UnsupportedEncodingException e)
								{
									// no key name 
								}
		                    }
		                    ei.isValid = true;
		                }
		            	else
		            	{
		            		ei.errorMessage = 
		            			"no appropriate EncryptionDriver type could be " +
		            			"found to process decryption";
		            		ei.isValid = false;
		            	}
		            }
		            else
		                reason = 1;
			    }
			    else
			    {
			        reason = 2;
			    }
			}
			else
			{
			    reason = 3;
			}
    	}

        // The reason codes match those in doDecryption.
        if (reason != 0)
        {
        	ei.isValid = false;
        	ei.errorMessage = 
        		"cipherText doesn't seem encrypted by the " +
        		"EncryptionEngine - " + reason;
        }
    	return ei;
    }

    /**
     * Linear scan from index i inclusive. Returns the first index holding token, or -1 when there
     * is none.
     */
    private static int getNextDelimiter(
    	byte[] 	encBytes, 
    	int 	i, 
    	byte 	token
    )
    {
        int j;

        for (j=i; j<encBytes.length; j++)
        {
            if (encBytes[j] == token)
            {
                return j;
            }
        }

        return -1;
    }
    
    /**
     * Used to extract information out of encryption
     * cipher text.
     */
    public static class EncryptionInfo
    {
    	public boolean isEncrypted;
    	public boolean isValid;
    	public String  driverType;
    	public int 	   version;
    	public String  keyname;
    	public String  errorMessage; 
    	
		@Override
		public String toString()
		{
			return 	"EncryptionInfo [" + 
					"isEncrypted=" + isEncrypted + "; " +
					"isValid=" + isValid + "; " + 
					"driverType=" + driverType + "; " +
					"keyName=" + keyname +
					(isValid ? "]" : "; err=" + 
							errorMessage + "]"); 
		}
    }
    
    /**
     * Keeps only the first and last characters, for logging. Example: "secret" becomes "s...t".
     * Null, "" and single-character input give "".
     */
    public static String passwordForTrace(String password)
    {
    	if (password != null && password.length() > 1)
    		return	password.substring(0, 1) + 
    				"..." + 
    				password.substring(password.length() -1 );
    	else
    		return "";
    }
}
