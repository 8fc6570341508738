package com.raldevik.util.xmlaccess.xpdc;

import com.raldevik.util.text.parse.LexerBase;
import com.raldevik.util.text.parse.Token;
import org.apache.xerces.util.XMLChar;

/**
 * A very simple descendant of LexerBase which maintains an operator for
 * namespace
 */

public class XPDLexer extends LexerBase {
	/**
	 * Creates an Expression Lexer to parse the source string
	 * @param source the string to parse
	 */
	XPDLexer(String source) {
		super(source);
	}

	/**
	 * Gets the next token in a string, without throwing an exception.
	 * @return the next token in the string, null if finished.
	 */
	public Token softNextToken() {
		// pending holds the start of a name or number run. A delimiter that ends the run is left
		// unread, so the next call returns it.
		token = null;
		int pending = -1;
		while (token == null && pos < end) {
			char ch = source.charAt(pos);
			switch(ch) {
				// whitespace ends a pending token and is otherwise skipped
				case '\n' :
				case '\r' :
				case '\t' :
				case ' ' :
					if (pending != -1) {
						token = getTypeAndToken(pending, pos);
						pending = -1;
					} else {
						++pos;
					}
					break;

				// single character punctuation tokens
				case '/' :
				case '[' :
				case ']' :
				case '(' :
				case ')' :
				case '=' :
				case '!' :
					if (pending != -1) {
						token = getTypeAndToken(pending, pos);
						pending = -1;
					} else {
						token = getToken(XPDParser.PUNCT, pos, pos+1);
						++pos;
					}
					break;

				// ':' or '::' punctuation token
				case ':' :
					if (pending == -1) {
						pending = pos;
						char ch2 = (pos+1 < end) ? source.charAt(pos+1) : 0;
						if (ch2 == ':')
							++pos;
						// pending only marks the start of ':' or '::'. The loop ends because token
						// is set, so this local value is dropped.
						token = getToken(XPDParser.PUNCT, pending, ++pos);
					} else {
						token = getTypeAndToken(pending, pos);
						pending = -1;
					}
					break;

				// everything else is part of a name or number token
				default :
					if (pending == -1)
						pending = pos;
					++pos;
			}
		}
		// The end of the source also closes a pending run.
		if (token == null && pending != -1) {
			  token = getTypeAndToken(pending, pos);
		}
		return token;
	 }

   /**
    * A valid NCName becomes NCNAME. Otherwise an all-decimal-digit run (any script, per
    * Character.getType) becomes INTEGER, and anything else UNKNOWN. NCNames cannot start with a
    * digit, so "12" is INTEGER and "1a" is UNKNOWN.
    */
   private Token getTypeAndToken(int tStart, int tEnd) {
     int  type = XPDParser.UNKNOWN;
     String str = source.substring(tStart, tEnd);
     if (!XMLChar.isValidNCName(str)) {
       type = XPDParser.INTEGER;
       for (int i=0, max=str.length(); i<max; ++i) {
         if (Character.getType(str.charAt(i)) != Character.DECIMAL_DIGIT_NUMBER) {
           type = XPDParser.UNKNOWN;
           break;
         }
       }
     } else
       type = XPDParser.NCNAME;

	   return new Token(type, str);
   }
}
