package com.raldevik.util.security;

import com.raldevik.util.ByteBuffer;
import com.raldevik.util.DigestHelper;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Class with methods to help work with encryption.
 * <p>The "none" transform (i.e. simple add start-of-block digest, 
 * and no transform encryption) is called rX64.
 */
public class CryptoProvider {
  
  private static boolean _apDoNotTranslate;
  private static SecureRandom randomGenerator = new SecureRandom();
  
  //=================================
  //  logging
  //=========
  private static final String CLASS_LOCAL = "CryptoProvider";
  private static final String CLASS_NAME =
    "com.raldevik.util.security.CryptoProvider";
  private static Logger logger = APLogManager.getLogger(CLASS_NAME);
  private static TextManager errors = Package.errors;
  
  
  /**
   * fill the caller's buffer with random bytes. 
   *
   * @param buf the buffer to fill (i.e. if it is byte[] sz then sz
   *            random bytes will be generated and placed in buffer).
   */
  public static void nextRandomBytes(byte[] buf) { randomGenerator.nextBytes(buf); }
  

  /** 
   * Prefixes the clear bytes with their digest and its length;
   * salt and pwd are not used.
   */
  public static byte[] encryptRX64(
          ByteBuffer clearBuffer, byte[] salt, String pwd)
  {
    byte[] clearBytes = clearBuffer.getBytes();
    byte[] md = DigestHelper.digest(clearBytes).getBytes();
    byte mdlen = (byte)md.length;
    ByteBuffer cipherBuffer = 
      new ByteBuffer(1+md.length+clearBytes.length);
    cipherBuffer.append(mdlen).append(md).append(clearBytes);    
    return cipherBuffer.getBytes();
  }


  /** 
   * Strips and verifies the digest prefix added by encryptRX64.
   * @throws InvalidEncryptionException if the digest does not match
   */
  public static byte[] decryptRX64(
          ByteBuffer cipherBuffer, byte[] salt, String pwd)
  throws InvalidEncryptionException
  {
    int    endMd = 0;
    byte   mdlen = cipherBuffer.getByte(endMd++);
    byte[] md = cipherBuffer.getBytes(endMd, endMd + mdlen);
    String mdStr = new String(md);  
    endMd = endMd + mdlen;
    byte[] clearBytes = cipherBuffer.getBytes(endMd);
    String chkDigest = DigestHelper.digest(clearBytes);
    if (!chkDigest.equals(mdStr)) {
      // the clear text is not put in the message since it is logged
      String errMsg = errors.getText("msg-digest-no-match", 
          new Object[] {"****", mdStr, chkDigest});
            logger.log(Level.WARNING,  errMsg);
            throw new InvalidEncryptionException(errMsg);
    }  
    return clearBytes;
  }
  
  
  /**
   * encrypt the passed-in byteBuffer using the passed-in password and salt.
   *
   * @param clearBuffer the data to encrypt.
   * @param salt for password encrytion.
   * @param pwd for password encryption.
   */
  public static byte[] encryptPBEMD5DES(
          ByteBuffer clearBuffer, byte[] salt, String pwd)
  throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
           InvalidKeyException, InvalidKeySpecException, 
           IllegalBlockSizeException, NoSuchPaddingException, 
           BadPaddingException
  {
    return pbeTransform(Cipher.ENCRYPT_MODE, clearBuffer, salt, pwd);
  }
  
  
  /**
   * encrypt the passed-in bytes using the passed in password and salt.
   *
   * @param clearBuffer the data to encrypt.
   * @param salt for password encrytion.
   * @param pwd for password encryption.
   */
  public static byte[] encryptPBEMD5DES(
          byte[] clearBuffer, byte[] salt, String pwd)
  throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
           InvalidKeyException, InvalidKeySpecException, 
           IllegalBlockSizeException, NoSuchPaddingException, 
           BadPaddingException
   {
     return pbeTransform(Cipher.ENCRYPT_MODE, clearBuffer, salt, pwd);
   } 
    
  
  /**
   * decrypt the passed-in byteBuffer using the passed-in password and salt.
   *
   * @param cipherBuffer the data to decrypt.
   * @param salt for password encrytion.
   * @param pwd for password decryption.
   */
  public static byte[] decryptPBEMD5DES(
          ByteBuffer cipherBuffer, byte[] salt, String pwd)
  throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
           InvalidKeyException, InvalidKeySpecException, 
           IllegalBlockSizeException, NoSuchPaddingException, 
           BadPaddingException
  {
    return pbeTransform(Cipher.DECRYPT_MODE, 
                        cipherBuffer.getBytes(), salt, pwd);
  }
    
  
  /**
   * decrypt the passed-in bytes using the passed-in password and salt.
   *
   * @param cipherBytes the data to decrypt.
   * @param salt for password encrytion.
   * @param pwd for password decryption.
   */
  public static byte[] decryptPBEMD5DES(
          byte[] cipherBytes, byte[] salt, String pwd)
  throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
           InvalidKeyException, InvalidKeySpecException, 
           IllegalBlockSizeException, NoSuchPaddingException, 
           BadPaddingException
   {
     return pbeTransform(Cipher.DECRYPT_MODE, cipherBytes, salt, pwd);
   } 
    
  
  /**
   * Transform the given buffer using password based encryption.
   * It uses password-based (PBE) encryption with an MD5 digest method 
   * and a DES transform
   *
   * @param mode the operational mode of Cipher to use.
   * @param inbuf the data to transform.
   * @param salt for password encrytion.
   * @param pwd for password encryption/decryption.
   * @throws InvalidKeySpecException
   * @throws InvalidKeyException
   * @throws NoSuchPaddingException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws InvalidAlgorithmParameterException 
   * @see javax.crypto.spec.PBEParameterSpec
   */
  private static byte[] pbeTransform(
          int mode, ByteBuffer inbuf, byte[] salt, String pwd)
  throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
           InvalidKeyException, InvalidKeySpecException,
           IllegalBlockSizeException, NoSuchPaddingException,
           BadPaddingException 
  {
    return pbeTransform(mode, inbuf.getBytes(), salt, pwd);
  }
   

  /**
   * Transform the given buffer using password based encryption.
   * It uses password-based (PBE) encryption with an MD5 digest method 
   * and a DES transform
   *
   * @param mode the operational mode of Cipher to use.
   * @param inbuf the data to transform.
   * @param salt for password encrytion.
   * @param pwd for password encryption/decryption.
   * @throws InvalidKeySpecException
   * @throws InvalidKeyException
   * @throws NoSuchPaddingException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws InvalidAlgorithmParameterException 
   * @see javax.crypto.spec.PBEParameterSpec
   */
  private static byte[] pbeTransform(
        int mode, byte[] inbuf, byte[] salt, String pwd)
  throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
           InvalidKeyException, InvalidKeySpecException,
           IllegalBlockSizeException, NoSuchPaddingException,
           BadPaddingException 
  {
    int count = 20; // how many iterations of md5hash
    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);
    
    // Create PBE Cipher
    PBEKeySpec pbeKeySpec = new PBEKeySpec(pwd.toCharArray());
    SecretKeyFactory keyFac = 
      SecretKeyFactory.getInstance("PBEWithMD5AndDES");
    SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);

    Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
    pbeCipher.init(mode, pbeKey, pbeParamSpec);
   
    return pbeCipher.doFinal(inbuf);
   
  }

  
  
  /**
   * Encrypts with AES/CBC; the random IV is prepended to the result.
   */
  public static byte[] encryptAES(byte[] clearBuffer, byte[] key) throws Exception {
    return AESTransform(Cipher.ENCRYPT_MODE, clearBuffer, key);
  }
  
  
  public static byte[] decryptAES(byte[] cipherBuffer, byte[] key) throws Exception {
    return AESTransform(Cipher.DECRYPT_MODE, cipherBuffer, key);
  }
  
  /**
   * generate an AES key using given key size
   * @param keysize the size the generated key in bits
   * @return byte[] with key
   * @throws Exception
   */
  public static byte[] generateAESKey(int keysize) throws Exception {
    KeyGenerator kg = KeyGenerator.getInstance("AES");
    kg.init(keysize);
    Key key = kg.generateKey();
    
    return key.getEncoded();
  }

  /**
   * generate an AES key 
   * @return byte[] with key
   * @throws Exception
   */
  public static byte[] generateAESKey() throws Exception {
    return generateAESKey(256);
  }
  
  /**
   * @param mode the cipher mode ENCRYPT_MODE or DECRYPT_MODE
   * @param data the buffer either plaintex/ciphertex
   * @param key the key to use
   * @return transformed data
   * @throws Exception
   * <p>
   * Uses AES in CBC mode with a random IV. On encryption the
   * IV is placed in clear text in front of the ciphertext; on
   * decryption the first 16 bytes are read back as the IV.
   */
  private static byte[] AESTransform(int mode, byte[] data, byte[] key) throws Exception {
    byte[] ret = null;
    int dataOffset = 0;
    int dataLength = data.length;
    
    Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    Key skey = new SecretKeySpec(key, "AES");
    
    byte[] iv = new byte[16];
    if (mode == Cipher.ENCRYPT_MODE) {
      SecureRandom random = new SecureRandom();
      random.nextBytes(iv);
    }
    else {
      System.arraycopy(data, 0, iv, 0, 16);
      dataOffset += 16;
      dataLength -= 16;
    }    
    AlgorithmParameterSpec aesParamSpec = new IvParameterSpec(iv);
    
    aesCipher.init(mode, skey, aesParamSpec);
    byte[] outtext = aesCipher.doFinal(data, dataOffset, dataLength);
    if (mode == Cipher.ENCRYPT_MODE) {
      ret = new byte[iv.length + outtext.length];
      System.arraycopy(iv, 0, ret, 0, 16);
      System.arraycopy(outtext, 0, ret, 16, outtext.length);
    }
    else ret = outtext;
    
    return ret;
  }
  
  /**
   * Digests the data with the SHA1 hashing function.
   * 
   * @param data the data to digest
   * @return the SHA result, see {@link MessageDigest#digest(byte[])}
   * @throws Exception
   */
  public static byte[] digestWithSHA1(byte[] data) throws Exception
  {
    MessageDigest md = MessageDigest.getInstance("SHA");
    return md.digest(data); 
  }
}
