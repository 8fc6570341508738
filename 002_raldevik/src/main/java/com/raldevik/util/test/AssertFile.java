package com.raldevik.util.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;

import junit.framework.Assert;

/**
 * Static JUnit assertions on files. Every failure goes through Assert.fail, so it is reported as a
 * test failure rather than an error.
 */
public final class AssertFile {

    // prevent instantiation

    private AssertFile() { }

    // test that a file exists

    public static void fileExists(String message, String fileName) {

        fileExists(message, new File(fileName));
    }

    // test that a file exists

    public static void fileExists(String message, File file) {

        if (!file.exists()) {
            Assert.fail(message + " File '" + file.getPath() + " does not exist.");
        }
    }

    // test that a file does not exist

    public static void fileNotExists(String message, String fileName) {

        fileNotExists(message, new File(fileName));
    }

    // test that a file does not exist

    public static void fileNotExists(String message, File file) {

        if (file.exists()) {
            Assert.fail(message + " File '" + file.getPath() + " exists.");
        }
    }

    // test that two files contain the same data
    // this is a line-oriented compare. Files
    // fail if they are not identical line-for-line.

    public static void textFileIsSame(String message, String expected,
        String actual) {

        textFileIsSame(message, new File(expected), new File(actual), null);
    }

    // test that two files contain the same data
    // this is a line-oriented compare. Files
    // fail if they are not identical line-for-line; lines that both
    // begin with the sufficient string are treated as equal

    public static void textFileIsSame(String message, String expected,
        String actual, String sufficient) {

        textFileIsSame(message, new File(expected), new File(actual), sufficient);
    }

    // test that two files contain the same data
    // this is a line-oriented compare. Files
    // fail if they are not identical line-for-line.

    public static void textFileIsSame(String message, File expected,
        File actual) {

        textFileIsSame(message, expected, actual, null);
    }

    // test that two files contain the same data
    // this is a line-oriented compare. Files
    // fail if they are not identical line-for-line; lines that both
    // begin with the sufficient string are treated as equal

    public static void textFileIsSame(String message, File expected,
        File actual, String sufficient) {

        String unexpectedEOF = " unexpected EOF at line {0}:";
        String missingEOF = " EOF was expected at line {0}:";
        String badLine = " error at line {0}. expected:<{1}> but was:<{2}>";
        String unexpectedException = " exception: {0}";

        // Both files must exist before anything is read. The actual file is checked first, so when
        // both are missing the message names the actual file.
        fileExists(message, actual);
        fileExists(message, expected);
        // -1 means there is no sufficient prefix. An empty prefix gives 0, and the suffLen > 0
        // test below ignores it in the same way.
        int suffLen = sufficient == null ? -1 : sufficient.length();

        BufferedReader actualbr = null;
        BufferedReader expectedbr = null;
        boolean done = false;
        int lines = 0;
        String actualLine;
        String expectedLine;

        try {
            actualbr = new BufferedReader(new FileReader(actual));
            expectedbr = new BufferedReader(new FileReader(expected));

            while (true) {
                actualLine = actualbr.readLine();
                expectedLine = expectedbr.readLine();
                // The counter is 1-based and counts pairs of lines read, so a mismatch on the
                // first pair reports line 1.
                lines++;
                // If the actual file ends first, the expected file had more lines. Both files
                // ending on the same read is the only passing exit.
                if (actualLine == null) {
                    if (expectedLine == null) {
                        return;
                    }
                    Assert.fail(message +
                        MessageFormat.format(unexpectedEOF,
                            new Integer(lines)));
                    return;
                }
                if (expectedLine == null) {
                    Assert.fail(message +
                        MessageFormat.format(missingEOF,
                            new Integer(lines)));
                    return;
                }
                // Two lines that both start with the prefix match whatever follows it. For
                // example, the prefix "Date:" lets "Date: 1" equal "Date: 2". A line shorter than
                // the prefix fails regionMatches and falls through to the exact comparison.
                if (suffLen > 0 &&
                    actualLine.regionMatches(0, sufficient, 0, suffLen) &&
                    expectedLine.regionMatches(0, sufficient, 0, suffLen) == true) {
                    continue;
                }
                if (actualLine.equals(expectedLine)) {
                    continue;
                }
                Assert.fail(message +
                    MessageFormat.format(badLine,
                        new Integer(lines), expectedLine, actualLine));
                return;
            }
        } catch (IOException ex) {
            // Read errors are reported as test failures carrying the exception message.
            Assert.fail(message +
                MessageFormat.format(unexpectedException, ex.getMessage()));
            return;
        } finally {
            // Both readers are closed on every path. If opening the expected file fails,
            // expectedbr is still null and close skips it.
            close(actualbr);
            close(expectedbr);
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the assertion failure or the normal
     * return.
     */
    private static void close(Reader r) {

        if (r != null) {
            try {
                r.close();
            } catch (Exception ex) {
                // ignore close errors
            }
        }
    }
}
