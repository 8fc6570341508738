/*
 * Holds one option parsed by OptionParser, with its short name, long name and value fixed at
 * construction and read back through getters.
 */
package com.raldevik.util.commandline;

// Option is one command-line option.
public class Option {

    /**
     * OptionParser sets '?' for an unknown or malformed option and ':' for a value-taking option
     * that ends argv; both keep the raw argument as the long name.
     */
    private char shortName;
    private String longName;
    /**
     * Null for options without a value, including the '?' and ':' entries.
     */
    private String value;

    public Option(char sn, String ln, String v) {
        shortName = sn;
        longName = ln;
        value = v;
    }

    public char getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getValue() {
        return value;
    }

}
