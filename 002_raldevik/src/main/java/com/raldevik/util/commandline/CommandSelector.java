package com.raldevik.util.commandline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 * Responsible for displaying the commands available to a user at the command line
 * and choosing the implementation for a Command based on the user input.
 * All output is directed to an argument PrintStream whose default is System.out.
 * Input is based on a BufferedReader whose default reads from System.in.
 * getName(), getShortName() implementations must provide unique tokens for 
 * recognizing the user's command.  The command itself does the work. 
 * </p>
 * There are various versions of the select()
 * method to either set your own PrintStream, BufferedReader, or both.
 * </p>
 * <p>
 * Utility methods prompt(), readLine() are provided which can be used without
 * an instance (e.g., CommandSelector.prompt())
 * </p>
 * <p>
 * As all Commands are always singletons, CommandSelector is designed to have no state
 * and as such does not need to be instantiated.
 * </p>
 * <p>
 * Commands can be either public or non-public (set by the isPublic() getter).
 * If a command is public, then it is listed by select() as a result of h, help commands.
 * These are listed as input/output as shown below:
 * <i>
 * <pre>
 * &gt; help
 * exit    exit the utility
 * </pre>
 * </i><p>
 * The help command can also take as input the name of a specific command, as seen below:
 * <i>
 * <pre>
 * &gt; help exit
 * exit     exit the utility
 * </pre>
 * </i><p>
 * If no such command is found, nothing is printed for help requests.
 * </p>
 *
 * </p>
 * @see Command
 * @see CommandBase
 * @see CommonCommands
 */
public final class CommandSelector
{
    private static final String PROMPT = "> ";

    /**
     * Provided as a convenience object.
     * Alternate readers can be supplied as arguments to the select() method.
     */
    static final BufferedReader _in = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Prevent new instantiation of this class, as all methods are static.
     */
    private CommandSelector() {}

    /**
     * Returns the results of a single line read from System.in as a String.
     * 
     * @return input, or null if there's a problem reading a line
     * 
     * @see #readLine(BufferedReader)
     */
    public static String readLine()
    {
        return readLine(_in);
    }

    /**
     * Returns the result of readLine, or null if no line can be read.
     * Lines returned are trimmed for whitespace characters.
     *
     * @param in the reader which is in  
     * @return line, or null if nothing read
     */
    public static String readLine(BufferedReader in) {
        String sCmd = "";
        try {
            // Null here means end of input.
            sCmd = in.readLine();
        } catch (InterruptedIOException ioie) {
            // An interrupted read is treated as end of input.
            sCmd = null;
        } catch (IOException ioe) {
            // Any other IOException is also treated as end of input, so the caller sees null.
            ioe.printStackTrace();
            sCmd = null;
        }
        if (sCmd == null) {
            return null;
        }
        return sCmd.trim();
    }


    /**
     * Reads from the shared System.in reader when sCmd is null, and writes to System.out.
     */
    public static Command select(Collection commands, String sCmd) throws Exception {
        return select(commands, sCmd, System.out);
    }

    /**
     * Selects a command from a command line entry received from the user,
     * and returns it.  No PrintStream prompt is displayed, but the call
     * does receive input from the command line.  The output stream
     * is set to System.out.
     * For more control over how the user is interacted with via the command line,
     * see the select() methods which take other arguments.
     *
     * If no command is found, CommonCommands.NOOP
     * is returned (which itself is technically a command).
     *
     * @param commands collection of Command
     * @return the selected command
     */
    public static Command select(Collection commands) throws Exception {
        return select(commands, (String)null);
    }

    /**
     * The line is always read from in.
     */
    public static Command select(Collection commands, PrintStream out, BufferedReader in) throws Exception {
        return select(commands, null, out, in);
    }

    public static Command select(Collection commands, String sCmd, PrintStream out) throws Exception {
        return select(commands, sCmd, out, _in);
    }

    /**
     * Selects the command matching the given line, reading the line from
     * the reader if none is given.  Help requests list the public commands
     * and return CommonCommands.NOOP, as do unknown commands.
     *
     * @return the selected command, or null if no line could be read
     *
     * @see #readLine(BufferedReader)
     */
    public static Command select(Collection commands, String sCmd,
                                 PrintStream out, BufferedReader in) throws Exception {
        Command command = null;
        if (sCmd == null) {
            sCmd = readLine(in);
        }

        // End of input returns null rather than NOOP, so a read loop can tell that the stream has
        // closed.
        if (sCmd == null) {
            return null;
        }

        // Any line starting with '?' or, ignoring case, "help" is a help request, and so is a lone
        // "h". Because this is checked before matching, a command with one of these names is never
        // selected.
        if (sCmd.startsWith("?") || sCmd.toLowerCase().startsWith("help")
            || sCmd.equalsIgnoreCase("h")) {
            String param = null;
            // The help argument is everything after the first space. It is compared
            // case-sensitively with name and short name, so "help exit" lists only exit.
            int pp = sCmd.indexOf(' ');
            if (pp != -1) {
                param = sCmd.substring(pp + 1);
            }
            for (Iterator it = commands.iterator(); it.hasNext();) {
                Command cc = (Command) it.next();
                // Non-public commands are never listed, even when named explicitly.
                if (cc.isPublic() && (param == null
                                  || cc.getName().equals(param)
                                  || cc.getShortName().equals(param))) {
                    out.println(cc.getName() + "\t" + cc.getDescription() + "\n");
                }
            }
            return CommonCommands.NOOP;
        }

        // Split the line into the command name and its parameters.
        int p = sCmd.indexOf(' ');
        // For "exit now" the name becomes "exit" and the parameters "now". With no space, the
        // parameters stay "".
        String parameters = "";
        if (p != -1) {
            parameters = sCmd.substring(p + 1);
            sCmd = sCmd.substring(0, p);
        }

        for (Iterator it = commands.iterator(); it.hasNext();) {
            Command cc = (Command) it.next();
            // Matching ignores case and takes the first hit in the collection's iteration order,
            // so with duplicate names the earlier command wins.
            if (cc.getName().equalsIgnoreCase(sCmd) || cc.getShortName().equalsIgnoreCase(sCmd)) {
                command = cc;
                // Commands are shared instances, so this overwrites any value left by a previous
                // selection.
                command.setValue(parameters);
                break;
            }
        }

        if (command == null) {
            // An empty line selects NOOP without printing anything.
            if (sCmd.length() > 0) {
                out.println("Unknown command '" + sCmd + "' (type 'help' to get the list of valid commands)");
            }
            command = CommonCommands.NOOP;
        }

        return command;
    }

    /**
     * Prints the prompt: '> ' to System.out.
     */
    public static void prompt() {
        prompt(System.out);
    }

    /**
     * Prints the prompt: '> ' for the passed stream.
     *
     * @param out the stream to print on
     */
    public static void prompt(PrintStream out) {
        // Uses print rather than println, so the user's input follows the prompt on the same line.
        out.print(PROMPT);
    }
}
