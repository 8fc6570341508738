/*
 * Exercises file and stream helpers. It covers FileUtil's tree copy, tree removal, text I/O and
 * properties loading, WarExpander's copying of zip entries past an exclusion list, and
 * RewindableStream's replay of recorded bytes. It also covers BufferedLogFile, which holds writes
 * in memory ahead of the file, and RuntimeExec, which collects shell stdout and stderr. The tests
 * work in temporary files and directories.
 */
package com.raldevik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

public class FileUtilTest
{
  @Test
  public void copiesAndRemovesAFolderTreeAndLoadsProperties() throws Exception
  {
    File src = Files.createTempDirectory("src").toFile();
    new File(src, "a/b").mkdirs();
    FileUtil.writeToFile(new File(src, "top.txt"), "top");
    FileUtil.writeToFile(new File(src, "a/b/x.properties"), "k=v\n");
    File dst = new File(Files.createTempDirectory("dst").toFile(), "copy");

    // The target copy does not exist yet, and the nested a/b folder must be created along the way
    // for the properties file to load.
    FileUtil.recursiveCopy(src, dst);
    assertEquals("top", FileUtil.fileToString(new File(dst, "top.txt").getPath()));
    Properties props = FileUtil.loadProperties(new java.io.FileInputStream(new File(dst, "a/b/x.properties")));
    assertEquals("v", props.getProperty("k"));
    // A null stream gives an empty Properties object rather than an exception.
    assertTrue(FileUtil.loadPropertiesSilently(null).isEmpty());

    FileUtil.recursiveRemove(src);
    FileUtil.recursiveRemove(dst.getParentFile());
    assertFalse(src.exists());
    assertFalse(dst.getParentFile().exists());
  }

  @Test
  public void warExpanderExcludesOnlyWholeNames() throws Exception
  {
    File zip = File.createTempFile("plugin", ".zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      for (String name : new String[] { "lib/a.jar", "lib/b.jar" })
      {
        out.putNextEntry(new ZipEntry(name));
        out.write(name.getBytes());
      }
    }
    ByteArrayOutputStream war = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(war))
    {
      // The exclusion list is comma separated and matches whole file names only: commons-a.jar
      // does not exclude lib/a.jar, while b.jar drops lib/b.jar.
      WarExpander.expandZip(out, zip, null, "commons-a.jar, b.jar");
    }
    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(war.toByteArray()));
    assertEquals("lib/a.jar", in.getNextEntry().getName());
    // No second entry is left, because lib/b.jar was excluded.
    assertEquals(null, in.getNextEntry());
    zip.delete();
  }

  @Test(expected = IOException.class)
  public void copyFromAMissingFolderFails() throws Exception
  {
    // Copying from a folder that does not exist throws IOException.
    FileUtil.recursiveCopy(new File("/no/such/dir"), Files.createTempDirectory("dst").toFile());
  }

  @Test
  public void rewindReplaysWhatWasRead() throws Exception
  {
    // The second argument turns recording on, so bytes read now can be replayed after a rewind.
    RewindableStream in = new RewindableStream(new ByteArrayInputStream("abcdef".getBytes()), true);
    byte[] buf = new byte[3];
    assertEquals(3, in.read(buf));
    // After the rewind the three recorded bytes come back first: 'a' alone, then a request for
    // three returns only the two left, 'b' and 'c'.
    in.rewind(true);
    assertEquals('a', in.read());
    assertEquals(2, in.read(buf, 0, 3));
    // The rest, def, comes from the underlying stream once the replay is used up.
    assertEquals("def", new String(FileUtil.copyToBytes(in, false)));
    in.close();
    try
    {
      // Any read after close must throw IOException.
      in.read();
      throw new AssertionError("read after close");
    }
    catch (IOException expected)
    {
    }
  }

  @Test(expected = IOException.class)
  public void rewindWithoutRecordingFails() throws Exception
  {
    // With recording off there is nothing to replay, so rewind throws IOException.
    new RewindableStream(new ByteArrayInputStream(new byte[1]), false).rewind(true);
  }

  @Test
  public void bufferedLogFileReachesDiskOnFlushAndReadsBack() throws Exception
  {
    File f = File.createTempFile("log", ".dat");
    BufferedLogFile log = new BufferedLogFile(f, "rw");
    log.write("hello ".getBytes());
    log.write('w');
    // Six bytes and then one more are held in memory: the file is still empty while size() already
    // counts 7.
    assertEquals(0, f.length());
    assertEquals(7, log.size());
    log.flush();
    assertEquals(7, f.length());
    log.write("orld".getBytes());
    byte[] back = new byte[11];
    // A read from offset 0 sees the 7 flushed bytes and the 4 still buffered as one run of 11.
    assertEquals(11, log.read(0, back, 0, 11));
    assertEquals("hello world", new String(back));
    log.close();
    // Closing writes out the remaining buffer, so all 11 bytes reach the file.
    assertArrayEquals("hello world".getBytes(), Files.readAllBytes(f.toPath()));
    f.delete();
  }

  @Test
  public void runtimeExecCollectsTheShellOutput()
  {
    // Each string runs as a shell command: result[0] gathers stdout and result[1] gathers stderr,
    // where 1>&2 sends the second echo.
    String[] result = new RuntimeExec().runStringCommand(new String[] { "echo hi-there", "echo oops 1>&2" }, true);
    assertTrue(result[0], result[0].contains("hi-there"));
    assertTrue(result[1], result[1].contains("oops"));
    // seq prints 168,894 bytes, which checks that a large output is collected whole, in order and
    // up to its last newline.
    String[] seq = new RuntimeExec().runStringCommand(new String[] { "seq 1 30000" }, true);
    assertTrue(seq[0].endsWith("\n29999\n30000\n"));
    assertEquals(30000, seq[0].split("\n").length);
  }
}
