/*
 * Checks CommandSelector.select, which reads one line and matches its first word, ignoring case,
 * against each command's name or short name. The rest of the line becomes the command's
 * parameters. The word help lists the public commands, and an unknown word prints a message; both
 * return NOOP.
 */
package com.raldevik.util.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.Test;

public class CommandSelectorTest
{
  static class Show extends CommandBase
  {
    public String getName() { return "show"; }
    public String getShortName() { return "s"; }
    public String getDescription() { return "show things"; }
    public boolean isPublic() { return true; }
  }

  /**
   * The choices are Show and the shared EXIT command; out collects everything select prints.
   */
  private final Collection commands = new ArrayList(List.of(new Show(), CommonCommands.EXIT));
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  private Command select(String input) throws Exception
  {
    return CommandSelector.select(commands, new PrintStream(out, true), new BufferedReader(new StringReader(input)));
  }

  @Test
  public void picksACommandByNameOrShortNameWithItsParameters() throws Exception
  {
    // SHOW matches show despite the case, and the quoted 'b c' stays one parameter.
    Command cmd = select("SHOW a 'b c'\n");
    assertEquals("show", cmd.getName());
    assertEquals(List.of("a", "b c"), ((CommandBase)cmd).getParameters());
    assertEquals("show", select("s\n").getName());
  }

  @Test
  public void helpListsPublicCommandsAndUnknownOnesGiveNoop() throws Exception
  {
    assertSame(CommonCommands.NOOP, select("help\n"));
    assertTrue(out.toString().contains("show\tshow things"));
    assertSame(CommonCommands.NOOP, select("frob\n"));
    assertTrue(out.toString().contains("Unknown command 'frob'"));
    // Empty input ends the stream at once, so select returns null.
    assertEquals(null, select(""));
  }
}
