package com.raldevik.util.security.keystore;

import com.raldevik.util.KeystoreRuntimeException;
import com.raldevik.util.Radix64;
import com.raldevik.util.security.AESEncryptionDriver;
import com.raldevik.util.security.CryptoProvider;
import com.raldevik.util.security.EncryptionDriver;
import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.security.PBEEncryptionDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to access keystore files encrypted with PBE algorithm.
 *
 */
public class APKeystore
{
    private static final byte APKEYSTORE_VERSION_10 = 0x10;
    private static final int SHA_HASH_LENGTH = 20;

    private Map _keys = new HashMap();
    private String _filename;
    private EncryptionDriver _pbeDriver;
    private EncryptionDriver _aesDriver;
    private String _cipherPassword;
    private String _firstCreatedDate;
    private String _lastChangedDate;
    private String _validAfterDate;
    private byte _version;

    protected APKeystore(String filename, String password) {
        _filename = filename;
        _pbeDriver = new PBEDriver(password);
        _aesDriver = new AESDriver();
        EncryptionEngine.registerEncryptionDriver(_aesDriver);
        _cipherPassword = EncryptionEngine.encrypt(password);
        _validAfterDate = null;
        _firstCreatedDate = KeyHolder.getDate();
        
        _version = APKEYSTORE_VERSION_10;
    }

    /**
     * Adds a key to the key store.
     * @param key the key to add
     */
    public void addKey(KeyHolder key) {
        _keys.put(key.getName().toLowerCase(), key);
    }

    /**
     * Sets the key store password.
     * @param password the password - can be cleartext or cipher text
     */
    public void setPassword(String password) {
        if(EncryptionEngine.isEncrypted(password))
            password = EncryptionEngine.decrypt(password);
        _pbeDriver = new PBEDriver(password);
        _cipherPassword = EncryptionEngine.encrypt(password);
    }

    /**
     * Returns the first date the keystore was created
     * @return the first date the keystore was created
     */
    public String getFirstCreated() {
        return _firstCreatedDate;
    }


    /**
     * Returns the last changed date.
     * @return the last changed date
     */
    public String getLastChanged() {
        return _lastChangedDate;
    }

    /**
     * Returns the valid after date. The valid after date is the date from which APKeyLoader can use the loaded keystore.
     * @return the valid after date
     */
    public String getValidAfter() {
        return _validAfterDate;
    }

    /**
     * Sets the valid after date. The valid after date is the date from which APKeyLoader can use the loaded keystore.
     * @param date the valid after date
     */
    public void setValidAfter(String date) {
        _validAfterDate = date;
    }
    
    /**
     * Returns the valid after date object. The valid after date is the date from which APKeyLoader can use the loaded keystore.
     * @return the valid after date
     */
    public Date getValidAfterDate() {
        if (_validAfterDate != null) 
            return KeyHolder.getDate(_validAfterDate);
        
        return null;
    }

    /**
     * Gets a key by name.
     * @param name the name of the key to get
     * @return a key holder object
     */
    public KeyHolder getKey(String name) {
        return (KeyHolder)_keys.get(name.toLowerCase());
    }

    /**
     * Removes a key from the key store.
     * @param name the name of the key to remove
     */
    public void removeKey(String name) {
        _keys.remove(name == null ? null : name.toLowerCase());
    }

    /**
     * Returns the names of keys in the key store.
     * @return the names of keys in the key store.
     */
    public Set getKeyNames() {
        return _keys.keySet();
    }

    /**
     * Returns the encrypted password used to encrypt this key store.
     * @return the encrypted password used to encrypt this key store
     */
    public String getCipherPassword() {
        return _cipherPassword;
    }

    /**
     * Loads a keystore into memory.
     * @param filename name of the keystore file to load
     * @param password the password used by the keystore
     * @return the key store object
     */
    public static APKeystore load(String filename, String password) {
        if(EncryptionEngine.isEncrypted(password))
            password = EncryptionEngine.decrypt(password);
        APKeystore apks = new APKeystore(filename, password);
        apks.load();
        return apks;
    }
    
    private void load() throws KeystoreRuntimeException {
        // read KS file
        File file = new File(_filename);
        int length = (int)file.length();
        byte[] encFileBytes;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
            encFileBytes = new byte[length];
            int pos = 0;
            int numRead;
            
            while ((pos < encFileBytes.length) && (numRead = fis.read(encFileBytes, pos, encFileBytes.length - pos)) >= 0) {
                pos += numRead;
            }

            if(pos < encFileBytes.length) {
                throw new IOException("Could not complete reading the keystore file: "+file.getName());
            }
                
            } finally {
                fis.close();
            }
        }catch (IOException e) {
            throw new KeystoreRuntimeException("Failed reading the keystore file '" + _filename + "' - " + e.getMessage(), e);
        }
        try {
            byte[] fileBytes = _pbeDriver.decrypt(encFileBytes, null);

            // verify hash
            byte[] hashValueFromFile = new byte[SHA_HASH_LENGTH];
            System.arraycopy(fileBytes, 0, hashValueFromFile, 0, SHA_HASH_LENGTH);
            byte[] keyBytes = new byte[fileBytes.length - SHA_HASH_LENGTH];
            System.arraycopy(fileBytes, SHA_HASH_LENGTH, keyBytes, 0, keyBytes.length);
            byte[] hashValue = CryptoProvider.digestWithSHA1(keyBytes);

            int pos = 0;
            
            if(!KeyHolder.compareByteArray(hashValue, hashValueFromFile)){
                throw new KeystoreRuntimeException("The keystore file has been tampered with or the password is invalid.");
            }
            
            // get version
            _version = keyBytes[pos++];

            // get lastChanged date
            short changedDateLength = KeyHolder.bytesToShort(keyBytes, pos);
            pos += 2;
            byte[] changedDate = new byte[changedDateLength];
            System.arraycopy(keyBytes, pos, changedDate, 0, changedDateLength);
            pos += changedDateLength;
            _lastChangedDate = new String(changedDate, "UTF-8");
            
            // get createdDate date
            short createdDateLength = KeyHolder.bytesToShort(keyBytes, pos);
            pos += 2;
            byte[] createdDate = new byte[createdDateLength];
            System.arraycopy(keyBytes, pos, createdDate, 0, createdDateLength);
            pos += createdDateLength;            
            _firstCreatedDate = new String(createdDate, "UTF-8");
            
            // get validAfter date
            short validAfterLength = KeyHolder.bytesToShort(keyBytes, pos);
            pos += 2;
            if(validAfterLength != 0){
                byte[] validAfter = new byte[validAfterLength];
                System.arraycopy(keyBytes, pos, validAfter, 0, validAfterLength);
                pos += validAfterLength;            
                _validAfterDate = new String(validAfter, "UTF-8");            
            }
            else
                _validAfterDate = null;

            // get key data
            while(pos < keyBytes.length) {
                // get key length
                short keyLength = KeyHolder.bytesToShort(keyBytes, pos);
                byte[] encKeyData = new byte[keyLength];
                
                // get key data 
                pos += 2;
                System.arraycopy(keyBytes, pos, encKeyData, 0, keyLength);
                pos += keyLength;
                
                // add key
                addKey(buildKey(encKeyData));
            }
        }catch(Exception e) {
            throw new KeystoreRuntimeException("Failed loading the keystore file '" + _filename + "' - " + e.getMessage(), e);
        }
    }
    
    /**
     * Creates a new key store.
     * @param filename the name of the key store file
     * @param password the password used to encrypt the key store
     * @return the key store object
     */
    public static APKeystore create(String filename, String password) {
        if(EncryptionEngine.isEncrypted(password))
            password = EncryptionEngine.decrypt(password);
        return new APKeystore(filename, password);
    }
    
    /**
     * Stores the key store contents into the key store file.
     * @throws KeystoreRuntimeException if the key store could not be stored
     */
    public void store() {
        List keys = new ArrayList();
        byte[] encKeyData;
        _lastChangedDate = KeyHolder.getDate();
        Iterator it = _keys.values().iterator();
        int length = 0;
        try {
            while(it.hasNext()) {
                // build key data
                KeyHolder kh = (KeyHolder)it.next();
                encKeyData = buildEncryptedKey(kh);
                keys.add(encKeyData);
                length += encKeyData.length + 2;
            }
            byte[] changedDate = _lastChangedDate.getBytes("UTF-8");
            short changedDateLength = (short)changedDate.length;
            byte[] createdDate = _firstCreatedDate.getBytes("UTF-8");
            short createdDateLength = (short)createdDate.length;
            short validAfterLength = 0;
            byte[] validAfter = null;
            if(_validAfterDate != null){
                validAfter = _validAfterDate.getBytes("UTF-8");
                validAfterLength = (short)validAfter.length;
            }

            int pos = 0;
            byte[] keyBytes = new byte[length + changedDateLength + validAfterLength + createdDateLength + 7];
            
            // set version
            keyBytes[pos++] = _version;

            // set lastChanged date
            KeyHolder.shortToBytes(changedDateLength, keyBytes, pos);
            pos += 2;
            System.arraycopy(changedDate, 0, keyBytes, pos, changedDateLength);
            pos += changedDateLength;
            
            // set createdDate date
            KeyHolder.shortToBytes(createdDateLength, keyBytes, pos);
            pos += 2;
            System.arraycopy(createdDate, 0, keyBytes, pos, createdDateLength);
            pos += createdDateLength;
            
            // set validAfter date
            KeyHolder.shortToBytes(validAfterLength, keyBytes, pos);
            pos += 2;
            if(validAfterLength != 0){
                System.arraycopy(validAfter, 0, keyBytes, pos, validAfterLength);
                pos += validAfterLength;            
            }
            
            // set key data
            for(int i = 0; i < keys.size(); i++) {
                byte[] keyData = (byte[])keys.get(i); 
                // set key length
                KeyHolder.shortToBytes((short)keyData.length, keyBytes, pos);
                pos += 2;
                // set key data
                System.arraycopy(keyData, 0, keyBytes, pos, keyData.length);
                pos += keyData.length;
            }

            byte[] hashValue = CryptoProvider.digestWithSHA1(keyBytes);
            byte[] fileBytes = new byte[keyBytes.length + hashValue.length];
            System.arraycopy(hashValue, 0, fileBytes, 0, hashValue.length);
            System.arraycopy(keyBytes, 0, fileBytes, hashValue.length, keyBytes.length);

            byte[] encFileBytes = _pbeDriver.encrypt(fileBytes, null);
            FileOutputStream fos = new FileOutputStream(_filename);
            try {
                fos.write(encFileBytes);
            } finally {
                fos.close();
            }
            
        }catch(Exception e) {
            throw new KeystoreRuntimeException("Failed storing the keystore file '" + _filename + "' - " + e.getMessage(), e);
        }
    }

    public String exportKey(String name) {
        KeyHolder kh = (KeyHolder)_keys.get(name == null ? null : name.toLowerCase());
        if (kh == null) {
            throw new IllegalArgumentException("There is no key of name " + name + " in the key store.");
        }
        try {
            byte[] encKeyData = buildEncryptedKey(kh);
            return Radix64.bytesToRadix64(encKeyData);
        } catch (UnsupportedEncodingException e) {
            throw new KeystoreRuntimeException("Failed to export the key " + name + " - " + e.getMessage(), e);
        }
    }

    public KeyHolder getKeyFromExportedKey(String exportedKeyString) {
        try {
            return buildKey(Radix64.radix64ToBytes(exportedKeyString));
        } catch (UnsupportedEncodingException e) {
            throw new KeystoreRuntimeException("Failed to read the exported key string - " + e.getMessage(), e);
        }
    }
    
    private KeyHolder buildKey(byte[] encKeyData) throws UnsupportedEncodingException {

        byte[] keyData = (byte[])EncryptionEngine.decrypt(encKeyData);

        // read header
        short headerLength = KeyHolder.bytesToShort(keyData, 0);
        byte[] header = new byte[headerLength];
        System.arraycopy(keyData, 2, header, 0, headerLength);

        // read key value encrypted by AES
        short encKeyLength = KeyHolder.bytesToShort(keyData, header.length + 2);
        byte[] encKey = new byte[encKeyLength];
        System.arraycopy(keyData, header.length + 4, encKey, 0, encKeyLength);

        byte[] keyValue = (byte[])EncryptionEngine.decrypt(encKey);                

            return KeyHolder.buildKey(header, keyValue);
    }
    
    private byte[] buildEncryptedKey(KeyHolder kh) throws UnsupportedEncodingException {
        
            byte[] header = kh.getKeyInfoBytes();
            byte[] value = kh.getValue();
            byte[] encKeyValue = EncryptionEngine.encrypt(value, _aesDriver);

            // set key data: header length + header + encKeyValue length + encKeyValue
            byte[] keyData = new byte[4 + header.length + encKeyValue.length];
            System.arraycopy(header, 0, keyData, 2, header.length);
            System.arraycopy(encKeyValue, 0, keyData, 4 + header.length, encKeyValue.length);

        // set header length
        KeyHolder.shortToBytes((short)header.length, keyData, 0);

        // set encKeyValue length
        KeyHolder.shortToBytes((short)encKeyValue.length, keyData, 2 + header.length);

            // encrypt key data with AES
            return EncryptionEngine.encrypt(keyData, _aesDriver);

    }
    
    /**
     * 
     * @return "1.0" for a version 1.0 keystore, otherwise the version number
     */
    public String getVersion() {
        return APKEYSTORE_VERSION_10 == _version ? "1.0" : String.valueOf(_version);
    }
    
    class PBEDriver extends PBEEncryptionDriver {
        private String _password;
        PBEDriver(String password) {
            _password = password;
        }
        protected String getPassword(String keyname) {
            return _password;
        }
    }
    
    class AESDriver extends AESEncryptionDriver {
        private String _keyname = "apksk1";
        private byte[] _key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        
        protected byte[] getKey(String keyname) {
            if(keyname.equals(_keyname)) {
                return _key;
            }
            return super.getKey(keyname);
        }

        public String getEncryptionKeyName() {
            return _keyname;
        }

        public String getDriverType() {
            return "APAESKSD";
        }
    }
}
