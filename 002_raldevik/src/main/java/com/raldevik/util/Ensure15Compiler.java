package com.raldevik.util;

/**
 * Unreferenced class that refers to the Appendable interface, so that it
 * only compiles with a Java 5 or later compiler.
 */
class Ensure15Compiler
{
    private static boolean _apDoNotTranslate;
    
    /**
     * Only the Appendable return type matters; the body is irrelevant.
     */
    public Appendable dummy()
    {
    	return null;
    }
}
