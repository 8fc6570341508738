/*
 * Checks OptionParser, which parses options described by OptionDesc (short letter, long name,
 * whether a value is taken) and returns an OptionIterator that yields the options first and then
 * the plain arguments.
 */
package com.raldevik.util.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OptionParserTest
{
  private static final OptionDesc[] DESCS = {
    new OptionDesc('f', "file", true), new OptionDesc('l', "level", true), new OptionDesc('v', "verbose", false) };

  /**
   * Formats an option as short/long=value so each assertion fits on one line.
   */
  private static String next(OptionIterator it)
  {
    Option o = it.nextOption();
    return o.getShortName() + "/" + o.getLongName() + "=" + o.getValue();
  }

  @Test
  public void optionsWithAndWithoutValuesThenArguments()
  {
    OptionIterator it = new OptionParser(DESCS).parse(
        new String[] { "-fout", "--level=3", "-v", "-f", "-x", "a1", "-a2" });
    assertEquals("f/file=out", next(it));
    assertEquals("l/level=3", next(it));
    assertEquals("v/verbose=null", next(it));
    assertEquals("f/file=-x", next(it));
    assertFalse(it.hasNextOption());
    assertEquals("a1", it.nextArgument());
    assertEquals("-a2", it.nextArgument());
    assertFalse(it.hasNextArgument());
  }

  @Test
  public void unknownOptionsAndMissingValueAreFlagged()
  {
    OptionIterator it = new OptionParser(DESCS).parse(new String[] { "-q", "--verbose=1", "--level" });
    // An unknown option comes back with short name '?' and its raw text as the long name;
    // --verbose=1 is reported that way as a whole.
    assertEquals("?/-q=null", next(it));
    assertEquals("?/--verbose=1=null", next(it));
    // --level is the last word, so its required value is missing and ':' marks the option.
    Option missing = it.nextOption();
    assertEquals(':', missing.getShortName());
    assertNull(missing.getValue());
  }
}
