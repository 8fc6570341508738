/*
 * Exercises log bundles end to end: each test writes entries through LogBundleFactory.create and
 * log, closes the bundle, then opens a separate reader or query over the same directory and bundle
 * name. The helper write numbers each entry's data "entry i" and picks its type from the user
 * property, so assertions can tell entries apart by position and by type. Other tests cover
 * rotation under a limit, encryption with keys from a generated keystore, the FilterLogBundle
 * program, and queries whose XPath is generated from XML filter elements.
 */
package com.raldevik.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.logging.crypto.configuration.SymmetricKeystoreParser;
import com.raldevik.util.logging.main.FilterLogBundle;
import com.raldevik.util.logging.query.Query;
import com.raldevik.util.logging.query.SearchParameters;
import com.raldevik.util.logging.query.XPathGenerator;
import com.raldevik.util.security.keystore.AESKeyHolder;
import com.raldevik.util.security.keystore.APKeystore;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogBundleTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The user key set here is what getProperty, the filter program's user=... condition and the
   * generated $user XPath variable read back.
   */
  private static Map props(String user)
  {
    Map props = new HashMap();
    props.put("user", user);
    return props;
  }

  /** A bundle in dir with entries of type 1 (alice) and 2 (bob), in that order. */
  private static LogEntryId[] write(File dir, String... users) throws Exception
  {
    // Each call creates a fresh bundle named b in dir and closes it before returning, so the tests
    // that then open their own reader or bundle find every entry written.
    LogBundle bundle = LogBundleFactory.create("b", dir.getPath(), null, new LoggingLimits(0, 1000000, 0), 10, 0L, null);
    LogEntryId[] ids = new LogEntryId[users.length];
    // The type follows the user value: 1 for "alice", 2 for any other value, so the users alice,
    // bob, alice give types 1, 2, 1 and data entry 0, entry 1, entry 2.
    for (int i = 0; i < users.length; i++)
      ids[i] = bundle.log(users[i].equals("alice") ? 1 : 2, ("entry " + i).getBytes(), props(users[i]));
    bundle.close();
    return ids;
  }

  /**
   * Decodes with the platform default charset, the same one getBytes() used when writing, so ASCII
   * data such as entry 0 comes back unchanged.
   */
  private static String data(LogEntry entry) throws Exception
  {
    return new String(entry.getData());
  }

  @Test
  public void entriesAreWrittenAndFoundAgain() throws Exception
  {
    File dir = tmp.newFolder();
    LogEntryId[] ids = write(dir, "alice", "bob", "alice");
    LogBundleReader reader = LogBundleFactory.createReader("b", dir.getPath(), null);
    assertEquals(3, reader.getEntryCount());
    // ids[1] is the second entry, of type 2, and looking it up by its id gives back its data, its
    // property and its type.
    LogEntry second = reader.getLogEntry(ids[1]);
    assertEquals("entry 1", data(second));
    assertEquals("bob", second.getProperty("user"));
    assertEquals(2, second.getType());
    // With a null type filter the oldest entry of all is returned: entry 0.
    assertEquals("entry 0", data(reader.getOldestEntry(null)));
    // A type filter picks the newest entry of that type: type 1 has entries 0 and 2, so entry 2;
    // type 2 has only entry 1.
    assertEquals("entry 2", data(reader.getNewestEntry(new int[] { 1 })));
    assertEquals("entry 1", data(reader.getNewestEntry(new int[] { 2 })));
    // Following and preceding entries are counted from the given entry, which is not itself
    // included: after entry 1 the first is entry 2, before it the first is entry 0.
    assertEquals("entry 2", data((LogEntry) reader.getFollowingEntries(second, 5, null).get(0)));
    assertEquals("entry 0", data((LogEntry) reader.getPrecedingEntries(second, 5, null).get(0)));
    assertTrue(reader.getOldestEntryTime() <= reader.getNewestEntryTime());
    assertEquals(ids[2].toString(), LogBundleFactory.logEntryIdFromString(ids[2].toString()).toString());
    reader.close();
  }

  @Test
  public void theLimitsRotateTheTables() throws Exception
  {
    File dir = tmp.newFolder();
    // With a first limit of 2 and five entries logged, the reader afterwards counts two entries,
    // the newest ones: entry 3 and entry 4.
    LogBundle bundle = LogBundleFactory.create("b", dir.getPath(), null, new LoggingLimits(2, 1000000, 0), 10, 0L, null);
    for (int i = 0; i < 5; i++)
      bundle.log(1, ("entry " + i).getBytes(), props("alice"));
    bundle.close();
    // Each table takes its share of the limit, and the oldest tables go once it is passed.
    assertTrue(dir.list((d, name) -> name.endsWith(".log")).length > 1);
    LogBundleReader reader = LogBundleFactory.createReader("b", dir.getPath(), null);
    assertEquals(2, reader.getEntryCount());
    assertEquals("entry 3", data(reader.getOldestEntry(null)));
    assertEquals("entry 4", data(reader.getNewestEntry(null)));
    reader.close();
  }

  private CryptParams keystore(String name) throws Exception
  {
    // The keystore file lies in the temporary root, so calls with different names give separate
    // keystores, each holding its own generated AES key named logkey.
    String file = new File(tmp.getRoot(), name).getPath();
    APKeystore store = APKeystore.create(file, "pw");
    store.addKey(AESKeyHolder.createKey("logkey"));
    store.store();
    // The configuring element names the keystore file just stored through its location attribute,
    // with the same type and password used to create it.
    return new SymmetricKeystoreParser().configure(DocumentInstanceFactory.create(
        "<amf:symmetricKeyStore xmlns:amf='http://namespace.raldevik.com/amf' location='" + file
        + "' type='apks' password='pw'/>", false).getDOM().getDocumentElement());
  }

  @Test
  public void anEncryptedBundleHidesItsDataAndNeedsItsKey() throws Exception
  {
    File dir = tmp.newFolder();
    CryptParams params = keystore("logs.apks");
    // The extra CryptParams argument makes this bundle encrypted; the other arguments match the
    // plain bundles above.
    LogBundle bundle = LogBundleFactory.create("c", dir.getPath(), null, new LoggingLimits(0, 1000000, 0), 10, 0L, null, params);
    LogEntryId id = bundle.log(1, "top secret".getBytes(), props("alice"));
    bundle.close();
    // Each file is read as ISO-8859-1, which maps every byte to one char, so the plaintext would
    // show up as a substring if any file held it unencrypted; the file name serves as the failure
    // message.
    for (File f : dir.listFiles())
      assertFalse(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains("top secret"));

    LogBundleReader reader = LogBundleFactory.createReader("c", dir.getPath(), null, params);
    assertEquals("top secret", data(reader.getLogEntry(id)));
    reader.close();

    // This second keystore holds a different key, so this reader cannot decrypt what the first key
    // wrote.
    LogBundleReader wrong = LogBundleFactory.createReader("c", dir.getPath(), null, keystore("other.apks"));
    // A key that cannot decrypt leaves the data in its encrypted form.
    String undecrypted = data(wrong.getLogEntry(id));
    assertFalse(undecrypted.contains("top secret"));
    assertTrue(undecrypted, undecrypted.contains("CRYPTAES"));
    wrong.close();
  }

  @Test
  public void theFilterProgramCopiesTheMatchingEntries() throws Exception
  {
    File in = tmp.newFolder(), out = tmp.newFolder();
    write(in, "alice", "bob", "alice");
    // Arguments are the input directory, the output directory, "and", then name=value conditions;
    // entries 0 and 2 meet both the user and the entryType=1 condition, so two entries are copied.
    FilterLogBundle.main(new String[] { in.getPath(), out.getPath(), "and", "user=alice", "entryType=1" });
    // The copied bundle is opened under the name out.
    LogBundleReader reader = LogBundleFactory.createReader("out", out.getPath(), null);
    assertEquals(2, reader.getEntryCount());
    assertEquals("entry 2", data(reader.getNewestEntry(null)));
    reader.close();
  }

  @Test
  public void aQueryFiltersByTypeAndByAnXPathOverProperties() throws Exception
  {
    File dir = tmp.newFolder();
    // Four entries of types 1, 2, 1, 2, since any user other than alice gets type 2.
    write(dir, "alice", "bob", "alice", "carol");
    String xpath = XPathGenerator.getXPath(DocumentInstanceFactory.create(
        "<amf:and xmlns:amf='http://namespace.raldevik.com/amf'><amf:functionCall name='starts-with'>"
        + "<amf:property name='user'/><amf:const type='string' value='a'/></amf:functionCall><amf:equals>"
        + "<amf:property name='user'/><amf:const type='string' value='alice'/></amf:equals></amf:and>", false).getDOM().getDocumentElement());
    // The expected string shows how the generator translates: each property becomes a $ variable,
    // string constants are double-quoted, and both the and and the equals are wrapped in
    // parentheses.
    assertEquals("(starts-with($user,\"a\") and ($user = \"alice\"))", xpath);

    // A new bundle over the directory written above gives the query the four existing entries to
    // search.
    LogBundle bundle = LogBundleFactory.create("b", dir.getPath(), null, new LoggingLimits(0, 1000000, 0), 10, 0L, null);
    SearchParameters search = new SearchParameters();
    search.setDirection(SearchParameters.DIR_FORWARD);
    search.setMaxReturned(10);
    search.setMaxSearched(10);
    // Both types are allowed, so only the XPath narrows: entries 0 and 2 match, bob fails both
    // tests and carol fails starts-with; searching forward puts entry 2 second.
    List items = new Query(bundle, search, new int[] { 1, 2 }, XPathExpressionFactory.create(xpath, null)).getItems();
    assertEquals(2, items.size());
    assertEquals("entry 2", data((LogEntry) items.get(1)));
    // A null XPath leaves only the type filter, and type 1 gives the same two entries.
    assertEquals(2, new Query(bundle, search, new int[] { 1 }, null).getItems().size());
    bundle.close();
  }

  /**
   * xor has no translation, so getXPath throws IllegalArgumentException.
   */
  @Test(expected = IllegalArgumentException.class)
  public void anUnknownFilterElementIsRefused() throws Exception
  {
    XPathGenerator.getXPath(DocumentInstanceFactory.create("<amf:xor xmlns:amf='http://namespace.raldevik.com/amf'/>", false)
        .getDOM().getDocumentElement());
  }
}
