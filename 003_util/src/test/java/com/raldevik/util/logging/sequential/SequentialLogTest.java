/*
 * Exercises sequential log bundles: open creates a bundle named audit under a base directory with
 * fixed limits, and write logs two XML entries of types 1 and 2 through one named writer, then
 * syncs. The tests read entries in order through a reader and mark readers done by number. They
 * damage a bundle file and expect the problem to reach the callback given at creation, and run
 * LogToText to turn a closed bundle into text and into a standard bundle that a LogBundleReader
 * can open.
 */
package com.raldevik.util.logging.sequential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogBundleReader;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LoggingLimits;
import com.raldevik.util.logging.SequentialLogBundle;
import com.raldevik.util.logging.SequentialLogBundleReader;
import com.raldevik.util.logging.SequentialLogBundleWriter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequentialLogTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static SequentialLogBundle open(File base) throws IOException
  {
    // The bundle files go into a subdirectory named by the third argument, audit, which the later
    // tests list directly.
    return LogBundleFactory.createSequential("audit", base.getPath(), "audit", new LoggingLimits(10000, 2000000, 24), 5, null);
  }

  private static LogEntryId[] write(SequentialLogBundle bundle) throws IOException
  {
    Map props = new HashMap();
    props.put("k", "v");
    SequentialLogBundleWriter writer = bundle.getWriter("w");
    LogEntryId first = writer.log(1, "<e>1</e>".getBytes(), props);
    LogEntryId second = writer.log(2, "<e>2</e>".getBytes(), props);
    // Both entries are synced before any reader is opened on the bundle.
    bundle.sync();
    return new LogEntryId[] { first, second };
  }

  @Test
  public void readersReadInOrderFromTheStartOrAfterAnEntry() throws Exception
  {
    SequentialLogBundle bundle = open(tmp.getRoot());
    LogEntryId[] ids = write(bundle);
    SequentialLogBundleReader reader = bundle.openNewReader();
    // After positionAtStart, getNextEntry returns entries in the order they were logged.
    reader.positionAtStart();
    assertEquals("<e>1</e>", new String(reader.getNextEntry().getData()));
    LogEntry second = reader.getNextEntry();
    // The read entry carries the same id the writer returned and the properties it was logged
    // with.
    assertEquals(ids[1].toString(), second.getId().toString());
    assertEquals("v", second.getProperty("k"));
    // Positioning after the first id makes the second entry the next one; with only two logged,
    // hasMore is then false.
    reader.positionAfter(ids[0]);
    assertEquals("<e>2</e>", new String(reader.getNextEntry().getData()));
    assertFalse(reader.hasMore());
    // The oldest entry is the first, wherever the reader stands.
    assertEquals("<e>1</e>", new String(reader.getOldestEntry().getData()));
    // The caller picks reader number 7; it counts as done only once readerDone(7) has marked it.
    assertFalse(bundle.isReaderDone(7));
    bundle.readerDone(7);
    assertTrue(bundle.isReaderDone(7));
    bundle.close();
  }

  @Test
  public void aCorruptFileIsReportedToTheOwnerAndSkipped() throws Exception
  {
    SequentialLogBundle bundle = open(tmp.getRoot());
    write(bundle);
    bundle.close();
    // The first file listed in the bundle directory is the one damaged.
    File slb = new File(tmp.getRoot(), "audit").listFiles()[0];
    try (RandomAccessFile data = new RandomAccessFile(slb, "rw"))
    {
      // A new RandomAccessFile starts at offset 0, so the two zero bytes overwrite the start of
      // the file.
      data.write(new byte[2]);
    }
    List alerts = new ArrayList();
    // The last argument receives problems; the lambda keeps only its exception argument so the
    // test can check its type.
    SequentialLogBundle reopened = LogBundleFactory.createSequential("audit", tmp.getRoot().getPath(), "audit",
        new LoggingLimits(10000, 2000000, 24), 5, (text, level, e, logger, texts, key, args) -> alerts.add(e));
    SequentialLogBundleReader reader = reopened.openNewReader();
    reader.positionAtStart();
    // No entry is returned from the damaged file, and the first problem collected must be a
    // CorruptSequentialBundle.
    assertEquals(null, reader.getNextEntry());
    assertTrue(alerts.toString(), alerts.get(0) instanceof CorruptSequentialBundle);
    reopened.close();
  }

  @Test
  public void theProgramWritesTheBundleAsTextAndAsAStandardBundle() throws Exception
  {
    SequentialLogBundle bundle = open(tmp.getRoot());
    LogEntryId[] ids = write(bundle);
    bundle.close();
    File out = new File(tmp.getRoot(), "out");
    // Arguments are the bundle name, the base directory, the subdirectory and the output
    // directory; the text ends up in the first file of out.
    LogToText.main(new String[] { "audit", tmp.getRoot().getPath(), "audit", out.getPath() });
    String text = new String(Files.readAllBytes(out.listFiles()[0].toPath()));
    for (int i = 0; i < ids.length; i++)
      assertTrue(text, text.contains("sequentialBundleId=\"" + ids[i] + "\"") && text.contains("<e>" + (i + 1) + "</e>"));

    File asBundle = new File(tmp.getRoot(), "bundle");
    // The third constructor argument set to true writes a standard bundle instead of text.
    new LogToText(new File(tmp.getRoot(), "audit"), asBundle, true).convert();
    File[] dirs = asBundle.listFiles(File::isDirectory);
    // The output may sit in a subdirectory of asBundle or directly in it, so the first
    // subdirectory is used if there is one.
    File bundleDir = (dirs != null && dirs.length > 0) ? dirs[0] : asBundle;
    LogBundleReader reader = LogBundleFactory.createReader("audit", bundleDir.getPath(), null);
    assertEquals(2, reader.getEntryCount());
    assertEquals("<e>1</e>", new String(reader.getOldestEntry(null).getData()));
    assertEquals("<e>2</e>", new String(reader.getNewestEntry(null).getData()));
    reader.close();
  }
}
