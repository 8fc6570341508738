/*
 * Checked exception that carries only a message string.
 */
package com.raldevik.util.expression;

public class ExEval extends Exception
{
    public ExEval( String m )
    {
        super( m );
    }
}
