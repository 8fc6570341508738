/*
 * Contract an expression evaluator calls to resolve variable and function values and to test
 * whether names exist. Every call may throw ExEval or ExSyntax.
 */
package com.raldevik.util.expression;

import java.util.ArrayList;

public interface CallBack
{
    public OperandToken varValue( OperandToken variable ) throws ExEval, ExSyntax;
   
    public OperandToken funcValue( OperandToken name, ArrayList arguments ) 
        throws ExEval, ExSyntax;
        
    public boolean varExists( String name ) throws ExEval, ExSyntax;
    
    public boolean funcExists( String name ) throws ExEval, ExSyntax;
}
