package com.raldevik.util.text.parse;

import com.raldevik.util.text.TextManager;

/**
 *  Stack for Tokens
 */

public class TokenStack
{
private int pos=0;
private Token[] tokens=new Token[10];	// Initial size of buffer
	
	
//  Error message text -group		
private static TextManager	errors = Package.errors;

//
// Puts a token on the stack
// expanding if necessary
public void shift(Token token)
{
 // The buffer grows by doubling (10, 20, 40, ...). Entries are copied in order, so indices from
 // the top are kept.
 if( pos >= tokens.length )
 {
 //	
 // Expand ...
 //
 Token[] buffer=new Token[2*tokens.length];
 for( int i=0; i < pos; i++ )
 buffer[i]=tokens[i];
 tokens=buffer;
 }
 tokens[pos++]=token;
}

//
// Remove n symbols from the symbol stack.
//
public void reduce(int count)
	{
	// The count must not exceed size(). Popped slots keep their references until a shift
	// overwrites them.
	pos-=count;
	}

public Token token(int i)
{
 if( i >= pos )
  throw new IllegalStateException(errors.getText("illegal-TokenStack"));
 // Index 0 is the top, the most recent shift. An index at or beyond size() throws.
 return tokens[pos-i-1];
}

public int size()
{
return pos;
}
	
public String asText(int size)
{
// This joins the top size tokens, oldest first. After shifting A, B and C, asText(2) gives "BC".
StringBuffer buf=new StringBuffer();
while( size > 0 )
 buf.append(token(--size).lexeme);
return buf.toString();
}
	
public boolean hasToken(int pos,int tocNo,String lexeme)
{
 // A position beyond the stack reports false here instead of throwing as token(int) does.
 if( pos >= this.pos )
	return false;
 else
  return token(pos).isToken(tocNo,lexeme);
}
	
public boolean hasTokenLike(int pos,int tocNo)
{
 if( pos >= this.pos )
	return false;
 else
  return token(pos).isTokenLike(tocNo);
}
	
} // End of class
