package com.raldevik.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Simple, generic utility methods.
 */
public final class Utils
{

    /**
     * Private constructor
     */
    private Utils()
    {
    }

    /**
     * Drill recursively into the specified Throwable and find the root cause.
     * This assumes that there is a single linked list chain of causes within
     * the throwable.
     * @param t Throwable to drill into
     * @return Root cause
     */
    public static Throwable getRootCause (Throwable t)
    {
        if (null == t) return t;
        // Identity hash codes of causes already visited. A cause chain that loops back would
        // otherwise never end, so the last cause not yet seen is returned.
        Set identity = new HashSet();
        Throwable embedded = t;
        identity.add(new Integer(System.identityHashCode(embedded)));
        Throwable root = embedded;
        while ((embedded = embedded.getCause()) != null && ! identity.contains(new Integer(System.identityHashCode(embedded))))
        {
            identity.add(new Integer(System.identityHashCode(embedded)));
            root = embedded;
        }
        return root;
    }
    /**
     * Joins the messages of the specified Throwable and its chain of causes
     * with ": ", replacing curly braces with chevrons.
     * @param t Throwable to drill into
     * @return Combined message, or an empty string if t is null
     */
    public static String getDetailedErrorMessage (Throwable t)
    {
        if (null == t) return "";
        Set identity = new HashSet();
        StringBuffer buf = new StringBuffer();
        // A null message is appended as the text "null", and the same holds for each cause.
        buf.append(t.getMessage());
        Throwable embedded = t;
        identity.add(new Integer(System.identityHashCode(embedded)));
        // The same loop guard as getRootCause applies, so each cause in a looping chain adds one
        // message.
        while ((embedded = embedded.getCause()) != null && ! identity.contains(new Integer(System.identityHashCode(embedded))))
        {
            identity.add(new Integer(System.identityHashCode(embedded)));
            buf.append(": ").append(embedded.getMessage());
        }
        String s = buf.toString();
        // "{x}" becomes "<x>".
        s = replaceCurlyBraces(s);
        return s;
    }

    /**
     * Replace the curly braces with chevrons.
     * @param s The String to be processed
     * @return The converted String
     */
    private static String replaceCurlyBraces(String s)
    {
        s=s.replace('{', '<');
        s=s.replace('}', '>');
        return s;
    }
    /**
     * Returns the stack trace of the root cause of the exception chain as a string.
     * @param ae Exception
     * @return Stacktrace of root cause
     */
    public static String getErrorStackTrace (Throwable ae)
    {
        StringWriter sw = new StringWriter();
        // Only the root cause's trace is printed, not the traces of the wrappers around it.
        getRootCause(ae).printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
