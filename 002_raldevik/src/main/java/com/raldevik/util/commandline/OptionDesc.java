package com.raldevik.util.commandline;

// OptionDesc is a description of a command-line option with a single-char
// short name and an optional long name.
public class OptionDesc {

    private char shortName;
    private String longName;
    /**
     * When true, the value is either attached to the word (-fx, --name=x) or taken from the next
     * argument.
     */
    private boolean hasAValue;

    public OptionDesc(char sn, String ln, boolean hv) {
        shortName = sn;
        longName = ln;
        hasAValue = hv;
    }

    public String getLongName() {
        return longName;
    }

    public char getShortName() {
        return shortName;
    }

    public boolean hasValue()
    {
        return hasAValue;
    }
}
