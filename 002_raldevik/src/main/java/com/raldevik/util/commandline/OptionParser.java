package com.raldevik.util.commandline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// OptionParser parses command line options.
// Parser accepts GNU-style options.
public class OptionParser {

    private OptionDesc[] argdescs;
    private Map snames;
    private Map lnames;

    /**
     * Create a new parser.
     *
     * @param args option descriptions
     */
    public OptionParser(OptionDesc[] args) {
        this.snames = new HashMap();
        this.lnames = new HashMap();
        this.argdescs = args;
        for (int i = 0; i < args.length; i++) {
            OptionDesc arg = args[i];
            // A later description with the same short or long name replaces the earlier one.
            snames.put(new Character(arg.getShortName()), arg);
            if(arg.getLongName() != null) {
                lnames.put(arg.getLongName(), arg);
            }
        }
    }

    /*
     * Parse command-line args stored in argv.
     * Parser stops reading argv at the first non-option.
     *
     * @param argv command-line arguments
     */
    public OptionIterator parse(java.lang.String[] argv) {
        // For example, if f and level take values and v does not, {"-fout", "--level=3", "-v",
        // "file"} yields options f=out, level=3 and v, plus the argument "file".
        List args = new ArrayList();
        OptionDesc cur = null;

        // Declared outside the loop: the index of the first non-option is used afterwards.
        int i=0;

        for (; i<argv.length; ++i) {
            String arg = argv[i];

            // The previous word named an option that needs a value, so this word becomes that
            // value as it stands, even if it starts with '-'.
            if (cur != null) {
                args.add(new Option(cur.getShortName(),cur.getLongName(),arg));
                cur = null;
            }

            else {
                // Terminates parsing at the first non-option we find.
                int length = arg.length();
                // An empty word, or one without a leading '-', ends option parsing. It and every
                // word after it become arguments.
                if ( length == 0 || arg.charAt(0) != '-') {
                    break;
                }
                else if ( length == 1) {
                    // A lone "-" is reported as an unknown option.
                    args.add(new Option('?', arg, null));
                }
                else {
                    String value = null;
                    char c2 = arg.charAt(1);
                    // Short options cannot be combined. In "-vx" the "x" is taken as v's value,
                    // and the word is reported with '?' if v takes no value.
                    if ( c2 != '-') {
                        cur = (OptionDesc)snames.get(new Character(c2));
                        if (cur == null) {
                            args.add(new Option('?', arg, null));
                            continue;
                        }
                        if( length > 2) {
                            value = arg.substring(2);
                        }
                    }
                    else {
                        String aname = null;
                        int equals = arg.indexOf('=');
                        if ( equals < 0) {
                            // "--" on its own looks up the empty long name.
                            aname = arg.substring(2);
                        }
                        else {
                            aname = arg.substring(2,equals);
                            value = arg.substring(equals+1);
                        }

                        cur = (OptionDesc)lnames.get(aname);

                        if (cur == null) {
                            args.add(new Option('?', arg, null));
                            continue;
                        }
                    }

                    if ( value == null )
                    {
                        if (cur.hasValue()) {
                            // the value is not specified immediately after option
                            // in this case we loop one more time in order to
                            // take the value from the next argument
                        }
                        else {
                            args.add(new Option(cur.getShortName(),cur.getLongName(),null));
                            cur = null;
                        }
                    }
                    else {
                        if (cur.hasValue()) {
                            args.add(new Option(cur.getShortName(),cur.getLongName(),value));
                        }
                        else {
                            // Supplying a value to an option that takes none makes the whole word
                            // an unknown option.
                            args.add(new Option('?', arg, null));
                        }
                        cur = null;
                    }
                }
            }
        } // end for loop

        // in case that still a cur != null, that means the -option
        // was specified as the last argument, so we have no value and
        // we have to issue an error

        if ( cur != null ) {
            // The last word named an option that needs a value, so it is reported with ':' and no
            // value.
            args.add(new Option(':', argv[argv.length - 1],null));
        }

        // i is the index of the first non-option, or argv.length when there is none, which gives
        // an empty argument list.
        String[] left = new String[argv.length-i];
        System.arraycopy(argv,i,left,0,left.length);
        return new Iter(args,Arrays.asList(left));
    }

    static class Iter implements OptionIterator {
        private Iterator optIter;
        private Iterator argIter;
        Iter(List opts, List args)
        {
            optIter = opts.iterator();
            argIter = args.iterator();
        }
        public boolean hasNextArgument() { return argIter.hasNext(); }
        public String nextArgument() { return (String) argIter.next(); }
        public boolean hasNextOption() { return optIter.hasNext(); }
        public Option nextOption() { return (Option)optIter.next(); }
    }
}
