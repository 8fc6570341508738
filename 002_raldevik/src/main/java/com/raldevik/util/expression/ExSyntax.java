/*
 * Checked exception that carries only a message string, like ExEval.
 */
package com.raldevik.util.expression;

public class ExSyntax extends Exception
{
    public ExSyntax( String m )
    {
        super( m );
    }
}
