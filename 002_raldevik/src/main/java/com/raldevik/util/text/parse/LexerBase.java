package com.raldevik.util.text.parse;

import com.raldevik.util.text.TextManager;

/**
 *  This abstract class provides a framework for extracting tokens from text.
 */
 
public abstract class LexerBase implements Lexer
{
//
// The text behind the tokens.
//
protected String source;
	
//
// Currently extracted token.
//
protected Token token;

//
// Position within the text where the next token is found.
//
protected int pos = 0;

//
// End position of the text.
//
protected int end = 0;
	
//
//  Error message text -group.
//
private static TextManager	errors = Package.errors;

//
// Construct lexer from the specified text.
//
protected LexerBase(String source)
	{
	this.source = source;
	// The end position is fixed here, so later changes to the text are never seen. A null source
	// throws NullPointerException.
	this.end = source.length();
	}

//
// Return the characters in the text that has already been scanned for tokens.
//
public String usedText()
	{
	// This covers characters [0, pos). It is empty before the first token is read.
	return source.substring(0, pos);
	}

//
// Implements Lexer.hasMoreTokens().
//
public boolean hasMoreTokens() { return pos < end; }

//
// Implements Lexer.nextToken().
//
public Token nextToken() throws java.util.NoSuchElementException{ softNextToken(); if( token == null ) throw new java.util.NoSuchElementException(errors.getText("no-additional-tokens")); return token; }

//
// Implements Lexer.softNextToken().
//
public abstract Token softNextToken();

// Shared token creation for all derivates

protected Token getToken(int number, int start, int end)
	{
	// Start is inclusive and end is exclusive. The new token is also kept in token, which
	// nextToken() checks after softNextToken().
	token=new Token(number,source.substring(start,end));
	return token;
	}

} // End-class
