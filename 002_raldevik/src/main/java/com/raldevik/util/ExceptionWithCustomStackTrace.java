package com.raldevik.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * ExceptionWithCause that can append some additional stack trace information
 * after the normal stack trace is printed.
 *
 */
public abstract class ExceptionWithCustomStackTrace 
                             extends ExceptionWithCause {

    private static boolean _apDoNotTranslate;

    protected ExceptionWithCustomStackTrace() {
        super();
    }

    protected ExceptionWithCustomStackTrace(String s) {
        super(s);
    }

    protected ExceptionWithCustomStackTrace(Throwable cause) {
        super(cause);
    }

    protected ExceptionWithCustomStackTrace(String s, Throwable cause) {
        super(s, cause);
    }

    /**
     * Get some additional stack trace data to be appended after the normal
     * stack trace is printed
     */
    public abstract String getAddedStackTrace();

    public void printStackTrace() {
        // Routed through the PrintStream overload so the no-argument form also appends the added
        // trace.
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintWriter ps) {
        super.printStackTrace(ps);
        // Fetched only after the standard trace has been printed; null means nothing is appended.
        String app = getAddedStackTrace();
        if (app != null) {
            ps.print(app);
            
            // The appended text always ends with a newline, so later output starts on a fresh
            // line.
            if (! app.endsWith("\n")) {
                ps.print('\n');
            }
        }
    }

    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        String app = getAddedStackTrace();
        if (app != null) {
            s.print(app);
            
            if (! app.endsWith("\n")) {
                s.print('\n');
            }
        }
    }

}
