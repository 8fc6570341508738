/*
 * Tests EncryptionEngine. Strings and byte arrays round-trip through the default driver, and a PBE
 * cipher records its driver type and decrypts without naming the driver. isEncrypted refuses
 * plain, non-Radix64 and null input. The engine hands a damaged cipher back unchanged, while the
 * AES driver called directly throws InvalidEncryptionException.
 */
package com.raldevik.util.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.util.Radix64;

import org.junit.Test;

public class EncryptionEngineTest
{
  @Test
  public void aesAndPbeRoundTrip()
  {
    String cipher = EncryptionEngine.encrypt("secret text");
    assertNotEquals("secret text", cipher);
    assertTrue(EncryptionEngine.isEncrypted(cipher));
    assertEquals("secret text", EncryptionEngine.decrypt(cipher));

    byte[] data = { 0, 1, 2, 3, (byte) 0xff };
    assertArrayEquals(data, EncryptionEngine.decrypt(EncryptionEngine.encrypt(data)));

    EncryptionDriver pbe = EncryptionEngine.getEncryptionDriver(PBEEncryptionDriver.TYPE);
    String pbeCipher = EncryptionEngine.encrypt("pbe text", pbe);
    assertEquals(PBEEncryptionDriver.TYPE, EncryptionEngine.getEncryptionInfo(pbeCipher).driverType);
    // decrypt is given no driver; the driver type read from the cipher text selects PBE.
    assertEquals("pbe text", EncryptionEngine.decrypt(pbeCipher));
  }

  @Test
  public void isEncryptedRejectsPlainAndNonRadix64Text()
  {
    assertFalse(EncryptionEngine.isEncrypted("hello"));
    assertFalse(EncryptionEngine.isEncrypted("not radix 64 !!"));
    assertFalse(EncryptionEngine.isEncrypted(null));
  }

  @Test
  public void tamperedCipherIsLeftAndDriverRaisesInvalidEncryption() throws Exception
  {
    String cipher = EncryptionEngine.encrypt("secret text");
    byte[] bytes = Radix64.radix64ToBytes(cipher);
    // XOR with 0x55 changes the last byte, so the text is still valid Radix64 but no longer a
    // sound cipher.
    bytes[bytes.length - 1] ^= 0x55;
    String tampered = Radix64.bytesToRadix64(bytes);
    // On failed decryption the engine returns its input as it is rather than throwing.
    assertEquals(tampered, EncryptionEngine.decrypt(tampered));

    EncryptionDriver aes = EncryptionEngine.getEncryptionDriver(AESEncryptionDriver.TYPE);
    try {
      // The same kind of failure raises an exception when the driver is called directly, unlike
      // through the engine.
      aes.decrypt(new byte[] { 1, 2, 3 }, null);
      fail();
    } catch (InvalidEncryptionException expected) {
    }
  }
}
