package com.raldevik.util.commandline;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides final static members for commonly available commands such as YES, NO (confirming), EXIT, etc.
 * These are available since it's common to prompt for confirmation y|(yes)|n|(no)|.
 * They are non-public to prevent appearing as a result of "help" requests.
 * <p>
 * The application must provide the definition of these commands, as
 * the effects of carrying them out are not implemented in any way here.
 * 
 * </p>
 */
public final class CommonCommands {

    /**
     * Yes command
     * Not visible to help requests
     */
    public static final Command YES = new Yes();
    /**
     * No command.
     * Not visible to help requests
     */
    public static final Command NO = new No();
    /**
     * Exit command.
     * Accessible as a public command via help.
     */
    public static final Command EXIT = new Exit();
    /**
     * No operation
     * Not visible to help requests.  Subclasses should not implement operational behavior.
     */
    public static final Command NOOP = new Noop();

    /**
     * List of Commands which include YES, NO, EXIT
     * Designed to be used with a CommandSelector.
     */
    public static final List YESNO = new ArrayList();

    private CommonCommands() {}

    /**
     * Initialize YESNO list with YES, NO, EXIT
     */
    static {
        // Static initialisers run in textual order, so YES, NO and EXIT are already assigned here.
        // Moving this block above their declarations would add nulls to the list.
        YESNO.add(YES);
        YESNO.add(NO);
        YESNO.add(EXIT);
    }

    /**
     * CommandSelector returns this for help, empty and unknown lines. Its execute() is
     * CommandBase's, which does nothing and returns false.
     */
    static class Noop extends CommandBase {
        public String getName() {
            return "noop";
        }

        public String getShortName() {
            // Typing "moop" selects NOOP through this short name.
            return "moop";
        }

        public boolean isPublic() {
            return false;
        }
    }

    static class Yes extends CommandBase {
        public String getName() {
            return "yes";
        }

        public String getShortName() {
            return "y";
        }

        public boolean isPublic() {
            return false;
        }
    }

    static class No extends CommandBase {
        public String getName() {
            return "no";
        }

        public String getShortName() {
            return "n";
        }

        public boolean isPublic() {
            return false;
        }
    }

    static class Exit extends CommandBase {
        public String getName() {
            return "exit";
        }

        public String getShortName() {
            // Typing "quit" selects EXIT.
            return "quit";
        }

        public String getDescription() {
            return "exit the utility";
        }

        /**
         * This is the only public command here, so help over YESNO lists just exit.
         */
        public boolean isPublic() {
            return true;
        }
    }
}
