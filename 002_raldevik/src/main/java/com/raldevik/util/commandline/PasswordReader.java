package com.raldevik.util.commandline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a password from the command line while masking what the
 * user types.  This class provides static methods
 * for the convenience of the caller. 
 */
public final class PasswordReader {

    private PasswordReader() { }
    /**
     * This class is used internally to supply a
     * background thread that continuously prints the mask character
     * and sleeps for one millisecond at a time.  Thus, the line can
     * be read in, but the user does not see what's going on.
     */
    static class HidePasswordThread implements Runnable
    {
        private volatile boolean _done = false;
        private volatile char _maskChar;

        /**
         * Creates the masking task with the given mask character.
         */
        public HidePasswordThread(char maskChar) { _maskChar = maskChar; }

        /**
         * Continue to print the mask character until the instance
         * variable _done is set to true.
         */
        public void run() {
            System.out.print(_maskChar);
            System.out.flush();
            // _done is volatile so that the flag set by stopIt on the reading thread is seen here.
            for (; !_done;) {
                // Each pass moves back one column and redraws the mask, so any character the
                // terminal echoes is overwritten within about a millisecond.
                System.out.print('\010');
                System.out.print(_maskChar);
                try {
                    Thread.sleep(1);
                }
                catch (InterruptedException iex) {
                    // Restores the interrupt flag and stops masking.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        /**
         * Stop the thread.
         */
        public void stopIt() { _done = true; }
    }

    /**
     * Replicates the readLine() method of BufferedReader, except
     * that the typed characters are hidden using a single space
     * as the masking character.
     *
     * @param in the BufferedReader to read a line from
     * @return a String representation of the password line
     * @throws IOException if the BufferedReader.readLine throws an exception
     */
    public static String read(BufferedReader in) throws IOException {
        return read(in, ' ');
    }

    /**
     * Replicates the readLine() method of BufferedReader, except
     * that the typed characters are hidden using a single masking
     * character.
     *
     * @param in the BufferedReader to read a line from
     * @param maskChar the character used to hide what a user types
     * @return a String representation of the password line
     * @throws IOException if the BufferedReader.readLine throws an exception
     */
    public static String read(BufferedReader in, char maskChar) throws IOException {

        // start displaying the mask characters specified by maskChar
        HidePasswordThread mpt = new HidePasswordThread(maskChar);
        Thread t = new Thread(mpt);
        // Masking starts before the read so that the very first typed character is covered.
        t.start();

        // read the password
        String ret;
        try {
            ret = in.readLine();
        } finally {
            // stop displaying the mask character
            mpt.stopIt();
        }

        // Null at end of input, as with BufferedReader.readLine.
        return ret;
    }

    /**
     * Returns the password read from System.in, masked with a space.
     *
     * @see #read(java.io.BufferedReader)
     */
    public static String read() throws IOException {
        return read(' ');
    }

    /**
     * Returns the password read from System.in, masked with the given character.
     *
     * @see #read(java.io.BufferedReader, char)
     */
    public static String read(char maskChar) throws IOException {
        return read(new BufferedReader(new InputStreamReader(System.in)), maskChar);
    }
}
