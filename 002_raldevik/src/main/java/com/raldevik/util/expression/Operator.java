/*
 * Describes one operator symbol: its tag, text, precedence, role and the token type expected after
 * it. All of these are fixed at construction and read back through getters. The constructor is
 * package-private, so only code in this package can create operators. Text length is cached, and
 * isIdentifier is computed from the first character so word-like operators can be told apart from
 * symbolic ones. The type tags below are all distinct integer values.
 */
package com.raldevik.util.expression;

/**
 *  Defines an operator.
 */
public class Operator
{
//*************************************************************************************************
//                       Class Definition
//*************************************************************************************************
	private int type;
	private String text;
	private int length;
	private int precedence;
	private int role;
	private boolean isIdentifierParam;
	/**
	 * Only stored and returned here; its meaning comes from the code that reads getNextTokenType.
	 */
	private int nextTokenType;
	



//=====================================================================================================
//                                Operator Type Tags
//=====================================================================================================

  /**
    *  <p>Operator type tags. Each operator is given a unique tag.</p>
	**/

    public static final int SEP = -3;  //separator
    public static final int LP  = -2;
    public static final int RP  = -1;
    public static final int POS = 1;
    public static final int NEG = 2;
    public static final int NOT = 3;
    public static final int SIZE = 4;
	public static final int ADD = 10;
    public static final int SUB = 11;
    public static final int MUL = 12;
    public static final int DIV = 13;
    public static final int NE  = 14;
    public static final int LE  = 15;
    public static final int GE  = 16;
    public static final int EQ  = 17;
    public static final int LT  = 18;
    public static final int GT  = 19;
    public static final int AND = 20;
    public static final int OR  = 21;
    public static final int MOD  = 22;
    public static final int BAND  = 23;
    public static final int BOR  = 24;
    public static final int BXOR  = 25;
    public static final int TRI1 = 30;
    public static final int TRI2= 31;


	/**
	 * Null text throws NullPointerException at length(), and empty text throws
	 * StringIndexOutOfBoundsException at charAt(0).
	 */
	Operator(int _type, String _text, int _precedence, int _role, int _nextTokenType)
	{
		type            = _type;
		text            = _text;
		length          = _text.length();
		// For example "and" gives true and "&&" gives false; a leading '_' or '$' also counts as
		// identifier-like.
		isIdentifierParam= Character.isJavaIdentifierStart(_text.charAt(0)); //Leading character is enough.
			precedence      = _precedence;
		role     = _role;
		nextTokenType   = _nextTokenType;
   }

//=====================================================================================================
//                              Accessors and Modifiers
//=====================================================================================================

	public int getType()           {return type;}
	public String getText()       {return text;}
	public int getLength()         {return length;}
	public int getPrecedence()     {return precedence;}
	public int getRole()           {return role;}
	public boolean isIdentifier()  {return isIdentifierParam;}
	public int getNextTokenType() {return nextTokenType;}
}
