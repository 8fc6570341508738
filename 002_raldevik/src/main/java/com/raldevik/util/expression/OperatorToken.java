/*
 * Pairs an Operator with the column where it was found. Type and text come from the Operator, but
 * precedence is a separate field, 0 until setPrecedence is called, and it is never copied from the
 * Operator.
 */
package com.raldevik.util.expression;

public class OperatorToken extends Token {

	private Operator op;
	private int precedence;
	
	public OperatorToken(int _column, Operator _op)
	{
		column = _column;
		op = _op;
	}

	public int    getTokenType()    {return OPERATOR;}
	public int    getOperatorType() {return op.getType();}
	public Operator getOperator() {return op;}
	public void setPrecedence(int precedence){this.precedence = precedence;}
	public int getPrecedence()     {return precedence;}
	
	public String toString()   {return op.getText();}
}
