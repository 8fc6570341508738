/*
 * Base for operand and operator tokens; it holds the column, reports type -1 and precedence 0
 * unless a subclass overrides them.
 */
package com.raldevik.util.expression;

abstract public class Token {

	protected int column;
	
	protected Token()
	{
	}

	public static final int OPERAND   = 1;
	public static final int OPERATOR  = 2;


	public int getTokenType() {return -1;}
	public int getColumn() {return column;}
	public int getPrecedence()    {return 0;};
	
}
