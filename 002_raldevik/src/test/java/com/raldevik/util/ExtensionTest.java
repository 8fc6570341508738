/*
 * Checks the order in which Extension looks up a property of a group and how it caches what it
 * finds. A value set in code wins over a JVM system property named group.key, which wins over the
 * group.properties file in the directory named by PROPERTY_FILE_DIR, which wins over the caller's
 * default. Misses are cached as well, so a new source only shows after the cache is cleared.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

public class ExtensionTest
{
  /**
   * Clears the directory property, the system property, the value set in code (by setting it to
   * null) and the cache, so no test sees another test's state.
   */
  @After
  public void tearDown()
  {
    System.clearProperty(Extension.PROPERTY_FILE_DIR);
    System.clearProperty("exttest.key");
    Extension.setProperty("exttest", "key", null);
    Extension.clearCache();
  }

  @Test
  public void settingThenSystemPropertyThenFileThenDefault() throws Exception
  {
    File dir = Files.createTempDirectory("ext").toFile();
    FileUtil.writeToFile(new File(dir, "exttest.properties"), "key=file\nflag=true\ncount=7\nbad=70\n");
    // No directory is configured yet, so the file in dir is not found and the default comes back.
    assertEquals("dflt", Extension.getProperty("exttest", "key", "dflt", ExtensionTest.class));

    // The miss above is cached for the group, so without this clear the file would stay invisible
    // after the directory is set.
    Extension.clearCache("exttest");
    System.setProperty(Extension.PROPERTY_FILE_DIR, dir.getPath());
    assertEquals("file", Extension.getProperty("exttest", "key", "dflt", ExtensionTest.class));
    assertTrue(Extension.getBooleanProperty("exttest", "flag", false, ExtensionTest.class));
    // count=7 lies inside the range 1 to 10 and is returned as it is.
    assertEquals(7, Extension.getIntegerProperty("exttest", "count", 1, 10, 3, "count", ExtensionTest.class));
    // A key absent from the file yields the default, 3.
    assertEquals(3, Extension.getIntegerProperty("exttest", "none", 1, 10, 3, "none", ExtensionTest.class));

    // A system property named group.key now outranks the file.
    System.setProperty("exttest.key", "system");
    assertEquals("system", Extension.getProperty("exttest", "key", "dflt", ExtensionTest.class));
    // A value set in code outranks both the system property and the file.
    Extension.setProperty("exttest", "key", "set");
    assertEquals("set", Extension.getProperty("exttest", "key", "dflt", ExtensionTest.class));
    FileUtil.recursiveRemove(dir);
  }

  @Test
  public void absenceIsCachedUntilCleared() throws Exception
  {
    File dir = Files.createTempDirectory("ext").toFile();
    System.setProperty(Extension.PROPERTY_FILE_DIR, dir.getPath());
    assertFalse(Extension.getBooleanProperty("exttest", "late", false, ExtensionTest.class));
    FileUtil.writeToFile(new File(dir, "exttest.properties"), "late=true\n");
    // The key was looked up before the file existed and the miss was cached, so the new file is
    // not read yet.
    assertFalse(Extension.getBooleanProperty("exttest", "late", false, ExtensionTest.class));
    // Clearing just this group and key drops the cached miss, so the next lookup reads the file.
    Extension.clearCache("exttest", "late");
    assertTrue(Extension.getBooleanProperty("exttest", "late", false, ExtensionTest.class));
    FileUtil.recursiveRemove(dir);
  }

  @Test(expected = IllegalArgumentException.class)
  public void integerOutOfRangeIsRefused() throws Exception
  {
    Extension.setProperty("exttest", "key", "70");
    // 70 lies outside 1 to 10, so the lookup throws IllegalArgumentException instead of returning
    // the value or the default 3.
    Extension.getIntegerProperty("exttest", "key", 1, 10, 3, "key", ExtensionTest.class);
  }
}
