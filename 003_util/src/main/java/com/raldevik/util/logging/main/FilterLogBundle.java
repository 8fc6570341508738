/*
 * Command-line tool that copies the entries of one log bundle into a fresh output bundle, keeping
 * only those accepted by a filter tree built from the remaining arguments. main first parses the
 * filter, so malformed conditions exit before any file is touched. It then deletes the .log, .idx1
 * and .idx2 files in the output directory and walks the input bundle from its oldest entry, one
 * entry at a time. Each accepted entry is logged into the new bundle, which is closed at the end.
 */
package com.raldevik.util.logging.main;

import com.raldevik.util.logging.LogBundle;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogBundleReader;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LoggingLimits;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Stack;

/**
 * A utility to create a new bundle from an old one, filtering the set of
 * the entries based on specified properties values.
 * 
 * Usage:
 *   FilterLogBundle inbundle outbundle 
 *        [ and|or property=value [property=value ...]
 *        ]
 *
 * where property can be one of
 *
 *   entryId    Bundle entry ID
 *   <property-name>   Value of the named property in the entry
 * 
 */
public final class FilterLogBundle {
    
    private FilterLogBundle() {
        super();
    }

    /**
     * The main method.
     * 
     * @param args    the command line arguments
     */
    public static void main(String[] args)
    throws Exception {
        // With fewer than two arguments, usage() ends the process, so args[0] and args[1] are
        // present from here on.
        if (args.length < 2) usage();
        // Every argument after the two bundle paths forms the filter expression; with exactly two
        // arguments the length is 0 and an accept-all filter results.
        LogEntryFilter filter = parseFilter(args, 2, args.length - 2);
        LogBundleReader in = LogBundleFactory.createReader("existing", args[0], null);
        File outDir = new File(args[1]);
        outDir.mkdirs();
        // Clear out any existing files
        File[] exisitingOutFiles = outDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".log") || name.endsWith(".idx1") || name.endsWith(".idx2");
                }});
        for (int i = 0; i < exisitingOutFiles.length; i++) {
            File f = exisitingOutFiles[i];
            // A file that cannot be deleted aborts the whole run, so old and new entries are never
            // mixed in the output directory.
            if (!f.delete()) {
                System.err.println("Unable to delete " + f.getPath());
                System.exit(-1);
            }
        }
        LogBundle out = LogBundleFactory.create("out", args[1], null, new LoggingLimits(0, 1000000, 0), 10, 0L, null);
        // Iteration ends when getNextEntry finds no following entry and returns null.
        for (LogEntry l = in.getOldestEntry(null); l != null; l = getNextEntry(in, l)) {
            if (filter.accept(l)) { out.log(l.getType(), l.getData(),
                                            l.getProperties());
            }
        }
        out.close();
    }
    
    /**
     * Asks the bundle for at most one entry after the given one, with no type restriction (null
     * types). An empty list means the end of the bundle.
     */
    private static LogEntry getNextEntry(LogBundleReader bundle, LogEntry entry) {
        List list = bundle.getFollowingEntries(entry, 1, null);
        return (list.size() > 0) ? (LogEntry) list.get(0) : null;
    }
    
    /**
     * Conditions are in prefix form, read right to left on a stack. "or a=1 and b=2 c=3" pushes
     * c=3 and b=2, then "and" builds And(c=3, b=2), then pushes a=1, then "or" builds Or(And(c=3,
     * b=2), a=1).
     */
    private static LogEntryFilter parseFilter(String[] args, int offset, int len) {
        // Parse the property filters in reverse order, putting each filter constructed
        // onto the stack
        Stack stack = new Stack();
        for (int i = offset + len - 1; i >= offset; i--) {
            String arg = args[i];
            if (arg.equals("and") || arg.equals("or")) {
                // An operator needs two operands already on the stack; "and a=1" fails here.
                if (stack.size() < 2) {
                    System.err.println("No argument for '" + arg + "' at position " + i);
                    System.exit(-1);
                }
                LogEntryFilter right = (LogEntryFilter) stack.pop();
                LogEntryFilter left = (LogEntryFilter) stack.pop();
                LogEntryFilter conjunction = arg.equals("and") ? (LogEntryFilter) new AndFilter(left, right) : (LogEntryFilter) new OrFilter(left, right);
                stack.push(conjunction);
            } else {
                int eq = arg.indexOf('=');
                if (eq < 0) {
                    System.err.println("Malformed argument '" + arg + "'");
                    System.exit(-1);
                }
                // The text is split at the first '=', so "k=x=y" compares property "k" with "x=y".
                stack.push(new PropertyValueFilter(arg.substring(0, eq), arg.substring(eq + 1)));
            }
        }
        // Leftover operands mean a missing operator, as in "a=1 b=2".
        if (stack.size() > 1) {
            System.err.println("Too many conditions specified");
            System.exit(-1);
        }
        return stack.isEmpty() ? (LogEntryFilter) new AcceptAllFilter() : (LogEntryFilter) stack.pop();
    }
    
    private static void usage() {
        System.err.println("usage: FilterLogBundle inbundle outbundle [or|and prop=value ...]");
        System.exit(-1);
    }
    
    abstract private static class LogEntryFilter {
        abstract boolean accept(LogEntry entry);
    }
    
    private static class PropertyValueFilter extends LogEntryFilter {
        private String propName;
        private String propValue;
        
        PropertyValueFilter(String propName, String propValue) {
            this.propName = propName;
            this.propValue = propValue;
        }
        
        boolean accept(LogEntry entry) {
            String value;
            // The names entryId, entryType and time are compared as the string form of the entry's
            // id, type and log time, so "time" must match the exact number. Any other name reads
            // the entry property of that name.
            if (propName.equals("entryId")) {
                value = entry.getId().toString();
            } else if (propName.equals("entryType")) {
                value = "" + entry.getType();
            } else if (propName.equals("time")) {
                value = "" + entry.getLogTime();
            } else {
                value = (String) entry.getProperty(propName);
            }
            // A null value never equals the wanted string, so such entries are rejected.
            return propValue.equals(value);
        }
    }
    
    static class AcceptAllFilter extends LogEntryFilter {
        
        boolean accept(LogEntry entry) {
            return true;
        }
    }
    
    private static class AndFilter extends LogEntryFilter {
        private LogEntryFilter child1;
        private LogEntryFilter child2;
        
        AndFilter(LogEntryFilter child1, LogEntryFilter child2) {
            this.child1 = child1;
            this.child2 = child2;
        }
        
        boolean accept(LogEntry entry) {
            // Short-circuits: child2 is evaluated only when child1 accepts.
            return child1.accept(entry) && child2.accept(entry);
        }
    }
    
    private static class OrFilter extends LogEntryFilter {
        private LogEntryFilter child1;
        private LogEntryFilter child2;
        
        OrFilter(LogEntryFilter child1, LogEntryFilter child2) {
            this.child1 = child1;
            this.child2 = child2;
        }
        
        boolean accept(LogEntry entry) {
            // Short-circuits: child2 is evaluated only when child1 rejects.
            return child1.accept(entry) || child2.accept(entry);
        }
    }
}
