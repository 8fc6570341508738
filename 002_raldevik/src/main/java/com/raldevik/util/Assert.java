package com.raldevik.util;

import com.raldevik.util.text.TextManager;

/**
 * Methods for testing assumptions made in the code
 */
public final class Assert
{
    private Assert() {}

    /**
     * Thrown by assertion methods to indicate a failure.
     */
    public static class Failure extends IllegalStateException
    {
        /**
         * Failure is unchecked, so callers of these checks need not declare it.
         */
        public Failure(String message)
        {
            super(message);
        }
    }

    /**
     * Messages are looked up by key in the package error texts, with the location inserted as the
     * only argument.
     */
    private static TextManager errors = Package.errors;

    /**
     * Verifies that the condition does hold
     * @param b        condition to be checked
     * @param location a string identifying the location of the message
     */
    public static void check(boolean b, String location)
    {
        // The location is the only detail in the message, so it should name the calling site.
        if(!b)
            throw new Failure(errors.getText("condition-did-not-hold", new Object[] { location }));
    }

    /**
     * Verifies that the object <CODE>o</CODE> is null.
     */
    public static void isNull(Object o, String location)
    {
        if(o != null)
            throw new Failure(errors.getText("should-be-null", new Object[] { location }));
    }

    /**
     * Verifies that the object <CODE>o</CODE> is not null.
     */
    public static void isNotNull(Object o, String location)
    {
        if(o == null)
            throw new Failure(errors.getText("should-be-null2", new Object[] { location }));
    }

    /**
     * unusedArg will set the object reference to null. This prevents
     * "unused" warnings when you have a method argument you don't use.
     * eg you are overriding a method and have to accept an argument you
     * don't use.
     */
    public static void unusedArg(Object o)
    {
        // This assignment changes only the local parameter. The caller's reference and the object
        // are left untouched.
        if(o != null)
            o = null;
    }
}
