package com.raldevik.util.text.parse;

/**
 * The lowest level Interface of the parse package.
 * This Interface defines the methods utilized to extract tokens from an
 * underlying stream of text.
 */
 
public interface Lexer
    {

	/**
	 * Return <code>true</code> if there are more tokens.
	 */
	public abstract boolean hasMoreTokens();

	/**
	 * Extract the next token, or <code>null</code> if there is not another token.
	 */
	public abstract Token softNextToken();
	
	/**
	 * Extract the next token. If there is no more tokens,
	 * throw <code>NoSuchElementException</code>.
	 */
	public abstract Token nextToken() throws java.util.NoSuchElementException;
	
	} // End-interface
