package com.raldevik.util.commandline;

// OptionIterator iterates over command-line options in argv.
// Options are all -letters, Arguments are all non-option words.
public interface OptionIterator {
    /**
     * In OptionParser's iterator, options and arguments are independent; reading one leaves the
     * other unchanged.
     */
    boolean hasNextOption();
    Option nextOption();
    boolean hasNextArgument();
    String nextArgument();
}
