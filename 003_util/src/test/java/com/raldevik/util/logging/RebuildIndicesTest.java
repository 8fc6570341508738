/*
 * Runs the RebuildIndices program on a bundle whose index files were deleted and checks its exit
 * status and the text it prints. The helper bundle writes two entries of types 1 and 2, deletes
 * every .idx1 and .idx2 file and returns the first .log data file so one test can damage it. On
 * success a reader must see both entries and their properties again.
 */
package com.raldevik.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.logging.main.RebuildIndices;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The RebuildIndices program, run as its own process for its exit status. */
public class RebuildIndicesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static int run(File report, String... args) throws Exception
  {
    // Four fixed slots (the java binary, -cp, the class path and the main class) come first, so
    // the program arguments are copied in from index 4.
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = RebuildIndices.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    // Standard error is merged into the report file so messages from either stream can be
    // searched; waitFor returns the child's exit status.
    return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(report).start().waitFor();
  }

  private static File bundle(File dir) throws Exception
  {
    LogBundle bundle = LogBundleFactory.create("b", dir.getPath(), null, new LoggingLimits(0, 1000000, 0), 10, 0L, null);
    Map props = new HashMap();
    props.put("user", "alice");
    bundle.log(1, "first".getBytes(), props);
    bundle.log(2, "second".getBytes(), props);
    bundle.close();
    // assertTrue makes a delete that fails end the test here instead of leaving an index behind.
    for (File index : dir.listFiles((d, name) -> name.endsWith(".idx1") || name.endsWith(".idx2")))
      assertTrue(index.delete());
    return dir.listFiles((d, name) -> name.endsWith(".log"))[0];
  }

  @Test
  public void indicesAreRebuiltFromTheDataFiles() throws Exception
  {
    File dir = tmp.newFolder();
    bundle(dir);
    File report = tmp.newFile();
    // -recalcSizes goes before the directory; exit status 0 and the rebuilt message together mark
    // success.
    assertEquals(0, run(report, "-recalcSizes", dir.getPath()));
    assertTrue(new String(java.nio.file.Files.readAllBytes(report.toPath())).contains("Indices for " + dir.getPath() + " rebuilt."));
    LogBundleReader reader = LogBundleFactory.createReader("b", dir.getPath(), null);
    assertEquals(2, reader.getEntryCount());
    // The newest type 2 entry still carries its user property after the rebuild.
    assertEquals("alice", reader.getNewestEntry(new int[] { 2 }).getProperty("user"));
    reader.close();
  }

  @Test
  public void aDamagedRecordFailsTheBundle() throws Exception
  {
    File dir = tmp.newFolder();
    File log = bundle(dir);
    try (RandomAccessFile data = new RandomAccessFile(log, "rw"))
    {
      // Five bytes are overwritten in the middle of the data file, inside the records.
      data.seek(data.length() / 2);
      data.write("#####".getBytes());
    }
    File report = tmp.newFile();
    int status = run(report, dir.getPath(), tmp.newFolder().getPath() + "/none");
    // The child's exit status reaches this process as an unsigned value, 254 for -2 on common
    // systems; casting to byte turns it back into -2.
    assertEquals(-2, (byte) status);
    assertTrue(new String(java.nio.file.Files.readAllBytes(report.toPath())).contains("Could not rebuild " + dir.getPath()));
  }
}
