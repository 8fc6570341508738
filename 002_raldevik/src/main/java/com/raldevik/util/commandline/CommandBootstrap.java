package com.raldevik.util.commandline;

/**
 * Encapsulates a Command object for cases where the command
 * object must be supplied from an external configuration file.
 * The command is obtained when the run() method is called.
 */
public interface CommandBootstrap {
    /**
     * Prepares the command for execution. When the method returns,
     * the command should be obtainable from a Context or other object.
     */
    public void run() throws Exception;
}
