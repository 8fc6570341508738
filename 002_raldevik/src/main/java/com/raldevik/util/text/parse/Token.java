package com.raldevik.util.text.parse;

/**
 * This class represents a token extracted by the Lexer
 */
 
public class Token
{
public int number;
public String lexeme;

/**
 * The fields are public and are not checked, so lexeme may be null.
 */
public Token(int number,String lexeme)
	{
	this.number=number;
	this.lexeme=lexeme;
	}


// Get the token number.
//
public int getNumber()
	{
	return number;
	}
	

// Get the token text.
//
public String getLexeme()
	{
	return lexeme;
	}

// Return true if the specified token number equals number of this token
//
public boolean isTokenLike(int tocNo)
	{
	return number==tocNo;
	}

// Return true if the specified token number and lexeme match the number and lexeme of this token.
//
public boolean isToken(int tocNo,String lexeme)
	{
	if( number != tocNo )
		return false;
	// A null lexeme matches only a token whose own lexeme is null. Otherwise the match is exact
	// and case-sensitive.
	if( lexeme == null )
		return this.lexeme == null;
	return lexeme.equals(this.lexeme);
	}

} // End-class
