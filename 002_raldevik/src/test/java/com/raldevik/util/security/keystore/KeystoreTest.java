/*
 * Covers two key stores. A JCEKS file written with the JDK KeyStore API is read back through a
 * KeyLoader, which must expose the entry's name and raw bytes and register it with an AES driver.
 * An APKeystore is created, saved and loaded under its password. Its key survives an export and
 * import before being removed.
 */
package com.raldevik.util.security.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Iterator;

import javax.crypto.spec.SecretKeySpec;

import com.raldevik.util.security.AESEncryptionDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeystoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void jceksKeysReadThroughLoader() throws Exception
  {
    byte[] raw = new byte[32];
    // Bytes 0 to 31 form a 256-bit key whose content can be compared byte for byte after loading.
    for (int i = 0; i < raw.length; i++) raw[i] = (byte) i;
    KeyStore ks = KeyStore.getInstance("jceks");
    // Loading from null makes an empty keystore in memory, which must happen before setEntry.
    ks.load(null, null);
    ks.setEntry("k1", new KeyStore.SecretKeyEntry(new SecretKeySpec(raw, "AES")),
                new KeyStore.PasswordProtection("pw".toCharArray()));
    File file = tmp.newFile("keys.jceks");
    OutputStream out = new FileOutputStream(file);
    ks.store(out, "pw".toCharArray());
    out.close();

    KeyLoader loader = KeyLoader.getKeyLoader("jceks", file.getPath(), "pw", -1);
    try {
      // getKeys is read only after waitForKeys reports the keys ready within five seconds.
      assertTrue(loader.waitForKeys(5000));
      Iterator keys = loader.getKeys();
      KeyData key = (KeyData) keys.next();
      assertEquals("k1", key.getName());
      assertArrayEquals(raw, key.getKey());
      // A 256-bit key is used by the AES driver, not dropped.
      AESEncryptionDriver aes = new AESEncryptionDriver();
      loader.registerDriver(aes, "AES");
      assertEquals("k1", aes.getEncryptionKeyName());
    } finally {
      // release sits in finally so the loader is freed even when an assertion fails.
      loader.release();
    }
  }

  @Test
  public void apKeystoreStoreLoadExportImport() throws Exception
  {
    String file = new File(tmp.getRoot(), "keys.apks").getPath();
    APKeystore store = APKeystore.create(file, "pw");
    KeyHolder key = AESKeyHolder.createKey("k1", 128);
    store.addKey(key);
    store.store();

    APKeystore loaded = APKeystore.load(file, "pw");
    // Equal key-name sets show the saved file holds every key added before store.
    assertEquals(store.getKeyNames(), loaded.getKeyNames());
    assertArrayEquals(key.getValue(), loaded.getKey("k1").getValue());
    String exported = loaded.exportKey("k1");
    // The exported string imports back to a key with the same bytes.
    assertArrayEquals(key.getValue(), loaded.getKeyFromExportedKey(exported).getValue());
    loaded.removeKey("k1");
    assertNull(loaded.getKey("k1"));
  }
}
