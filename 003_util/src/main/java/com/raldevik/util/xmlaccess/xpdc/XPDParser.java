package com.raldevik.util.xmlaccess.xpdc;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.text.parse.Token;
import com.raldevik.util.text.parse.TokenStack;
import com.raldevik.util.xml.QName;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.xml.transform.TransformerException;

/**
 * Parses XPaths, according to the following very restricted grammar:
 *
 *  <PRE>
 *  xpath:
 *      xpath2 | document_axis
 *
 *  xpath2:
 *      step
 *      xpath2 step
 *
 *  step:
 *      /node_test  \ predicate
 *
 * node_test:
 *      NCName
 *      NCName : NCName
 *      axis :: node_test
 *
 * axis:
 *    child
 *    document
 *
 * predicate:
 *    [position() = IntegerLiteral]
 *    [IntegerLiteral]
 *
 * document_axis:
 *   document :: QName
 *   ! QName
 *  </PRE>
 */
public class XPDParser {
	/**
	 * Current lookahead token
	 */
	private Token look;

	/**
	 * Stack of shifted tokens
	 */
	private TokenStack stack = new TokenStack();

	/**
	 * Lexer supplying the tokens of the expression
	 */
	private XPDLexer lex;

	/**
	 * Maps prefixes to namespaces.
	 */
	private com.raldevik.util.xmlaccess.NamespaceResolver res;

	/**
	 * The document this XPath references as an initial node test
	 */
	private QName doc;

	/**
	 * List of currently parsed Steps
	 */
	private ArrayList steps = new ArrayList();

	/**
	 * Currently parsed elem step
	 */
	private Step step;

	// Token types
	static final int UNKNOWN = 0;
	/**
	 * These are the types XPDLexer assigns; no expect or expectLike call here asks for UNKNOWN.
	 */
	static final int PUNCT   = 1;
	static final int NCNAME  = 2;
	static final int INTEGER = 3;

	private static final String CLASS_NAME = "com.raldevik.util.xmlaccess.xpdc.XPDParser";

	/**
	 * Error msgs and exception masks
	 */
	private static TextManager text = Package.errors;

	/**
	 * One instance parses one source. doc and steps accumulate during the parse, and a second
	 * document axis is an error.
	 */
	public XPDParser(String source, com.raldevik.util.xmlaccess.NamespaceResolver res) {
		this.lex = new XPDLexer(source);
    this.res = res;
	}

	/**
	 * gets the document first referenced by this expression.
	 */
	public QName getDocument() { return doc; }

	/**
	 * gets the steps parsed from this expression.
	 */
	public ArrayList getSteps() { return steps; }

	/**
	 * Parses the expression.  Many procedures here use a one-token-lookahead,
	 * hence the split lookAhead and shift procedures.
	 */
	public void parse() throws TransformerException {
		// A NoSuchElementException from lookAhead means the tokens ran out mid-construct; it
		// becomes a premature-end error.
		try{
			parseFirstStep();
			// A soft lookahead in the previous step may already hold the next token, so fetch only
			// when it was shifted.
			while (lex.hasMoreTokens()) {
				if (look == null)
					lookAhead();
				parseStep();
			}
			// A lone trailing "/" is accepted; any other leftover token is an error.
			if (look != null && look.isToken(PUNCT, "/") == false)
				error("parse-trailing-garbage-2");

		} catch (NoSuchElementException nsee) {
			error("parse-premature-expression-end-1", lex.usedText());
		}
	}

	/**
	 * <PRE>
	 * xpath:
	 *     xpath2 | document_axis
	 * </PRE>
	 */
	private void parseFirstStep()
			throws NoSuchElementException, TransformerException {
		lookAhead();
		if (look == null)
			error("parse-empty-expression-0");

		// A leading "/" starts a path; anything else must be the document axis form.
		if (look.isToken(PUNCT, "/"))
			parseStep();
		else
			parseDocAxis();
	}


	/**
	 * <PRE>
	 * document_axis:
	 *   document :: QName
	 *   ! QName
	 * </PRE>
	 */
	private void parseDocAxis()
			throws NoSuchElementException, TransformerException {
		// isName records the "!" form, which has one leading token instead of the two in "document
		// ::". reduceDocAxis pops accordingly.
		boolean  isName = false;
		if (look.isToken(PUNCT, "!")) {
			isName = true;
			shift();  // bang
			lookAhead();
		} else {
			expect(NCNAME, "document", "parse-invalid-initial-name-2");
			lookAhead();

			expect(PUNCT, "::", "parse-abs-path-2");
			lookAhead();
		}

	  expectLike(NCNAME, "parse-invalid-doc-name-2");

		reduceDocAxis(isName);
	}

	/**
	 * <PRE>
	 * step:
	 *    /node_test \ predicate
	 * </PRE>
	 */
	private void parseStep()
			throws NoSuchElementException, TransformerException {
		// A fresh Step is made for each "/". Only name steps are added to steps; a document axis
		// step sets doc instead.
		step = new Step();
		expect(PUNCT,  "/", "parse-missing-path-sep-2");
		lookAhead();

		if (look.isToken(PUNCT, "!")) {
			parseDocAxisStep();

		} else {
			expectLike(NCNAME, "parse-invalid-initial-name-2");
			// Soft, since the name may be the last token of the source.
			softLookAhead();
			if (look != null && look.isToken(PUNCT, "::"))
				parseAxisStep();

			else
				parseAnyNameStep();
		}

		// Pops the leading "/"; each branch has already reduced its own tokens.
		stack.reduce(1);
	}


	/**
	 * <PRE>
	 * node_test:
	 *    axis :: node_test
	 *
	 * axis:
	 *   child
	 *   document
	 * </PRE>
	 */
	private void parseAxisStep()
			throws NoSuchElementException, TransformerException {
		shift();
		lookAhead();
		// Stack indices count down from the top: token(0) is the "::" just shifted and token(1)
		// the axis name.
		String axis = stack.token(1).lexeme;
		if (axis.equals("document")) {
			expectLike(NCNAME, "parse-invalid-doc-name-2");
			reduceDocAxis(false);

		} else if (axis.equals("child")) {
			stack.reduce(2);
			expectLike(NCNAME, "parse-invalid-initial-name-2");
			softLookAhead();
			parseAnyNameStep();

		} else {
			error("parse-unsupported-axis-2", axis);
		}
	}


	/**
	 * <PRE>
	 * document_axis:
	 *   ! NCName
	 * </PRE>
	 */
	private void parseDocAxisStep()
			throws NoSuchElementException, TransformerException {
		shift();
		lookAhead();
		expectLike(NCNAME, "parse-invalid-doc-name-2");

		reduceDocAxis(true);
	}


	/**
	 * <PRE>
	 * node_test:
	 *    NCName
	 *    NCName:NCName
	 * </PRE>
	 */
	private void parseAnyNameStep()
			throws NoSuchElementException, TransformerException {
		// With no further token the bare name ends the expression, so no prefix or predicate
		// follows.
		if (look == null) {
			reduceName();

		} else {
			if (look.isToken(PUNCT, ":")) {
				shift();
				lookAhead();
				expectLike(NCNAME, "parse-invalid-name-2");
				// The top of the stack is local name, then ":", then prefix.
				reduceNSName();
				softLookAhead();

			} else {
				reduceName();
			}

			parsePosition();
		}

		steps.add(step);
	}

	/**
	 * <PRE>
	 * predicate:
	 *    [position() = IntegerLiteral]
	 *    [IntegerLiteral]
	 * </PRE>
	 */
	private void parsePosition()
			throws NoSuchElementException, TransformerException {
		// The predicate is optional; without "[" the lookahead stays for the caller.
		if (look == null || look.isToken(PUNCT, "[") == false) return;

		shift();
		lookAhead();

		// optional "position() =" before the number
		if (look.isToken(NCNAME, "position")) {
			shift();
			lookAhead();

			expect(PUNCT,   "(", "parse-invalid-position-2");
			lookAhead();

			expect(PUNCT,   ")", "parse-invalid-position-2");
			lookAhead();

			expect(PUNCT,   "=", "parse-invalid-position-2");
			lookAhead();
		}
		expectLike(INTEGER, "parse-invalid-position-num-2");

		lookAhead();
		expect(PUNCT,   "]", "parse-invalid-position-2");
		reducePosition();
	}


	/**
	 * <PRE>
	 * predicate:
	 *    [position() = IntegerLiteral]
	 *    [IntegerLiteral]
	 * </PRE>
	 */
	private void reducePosition()
			throws TransformerException {
		try {
			// token(1) is the number in both forms, just below "]". There is no range check, so
			// [0] gives position 0. A digit run past int range, such as 99999999999, fails
			// parseInt and is reported as an invalid number.
			step.setPosition(Integer.parseInt(stack.token(1).lexeme));

		} catch (NumberFormatException nfe) {
			error("parse-invalid-position-num-2", stack.token(1).lexeme);
		}

		// the position() form has seven tokens, the plain form three
		stack.reduce(stack.hasToken(6, PUNCT, "[") ? 7 : 3);
	}


	/**
	 * <PRE>
	 * node_test:
	 *    NCName:NCName
	 * </PRE>
	 */
	private void reduceNSName()
			throws TransformerException {
		step.setName(stack.token(0).lexeme);
		step.setPrefix(stack.token(2).lexeme);
		// The resolver must be non-null; a prefix it maps to null is an error.
		step.setNamespace(this.res.getNamespaceForPrefix(step.getPrefix()));

		if (step.getNamespace() == null)
			error("parse-unknown-ns-prefix-2", step.getPrefix());

		stack.reduce(3);
	}


	/**
	 * <PRE>
	 * node_test:
	 *    NCName
	 * </PRE>
	 */
	private void reduceName() {
		step.setName(stack.token(0).lexeme);
		stack.reduce(1);
	}


	/**
	 * <PRE>
	 * document_axis:
	 *    document :: QName
	 *    ! QName
	 * </PRE>
	 */
	private void reduceDocAxis(boolean isName)
			throws TransformerException {
		// Only one document axis per expression; the error names the first part of the second
		// document name.
		if (doc != null)
			error("parse-multiple-doc-axis-2", stack.token(0).lexeme);

	  boolean  singleTok = true;

		// Soft, since the document name may end the source; the token read stays in look for the
		// parse loop.
		softLookAhead();
		if (look != null && look.isToken(PUNCT, ":")) {
			shift();
			lookAhead();
			expectLike(NCNAME, "parse-invalid-name-2");
			String  prefix  = stack.token(2).lexeme;
			String  local   = stack.token(0).lexeme;
			String  ns      = this.res.getNamespaceForPrefix(prefix);
			if (ns == null)
				error("parse-unknown-ns-prefix-2", prefix);
			doc = new QName(ns, local);
			singleTok = false;
		} else {
			doc = new QName(null, stack.token(0).lexeme);
		}
		// Pops the leading tokens (1 for "!", 2 for "document ::") plus the name (1, or 3 for
		// prefix ":" local). "!a" pops 2; "document::p:a" pops 5.
		stack.reduce((isName ? 1 : 2) + (singleTok ? 1 : 3));
	}


	/**
	 * Looks ahead one token, throwing NoSuchElementException on failure.
	 */
	private void lookAhead() throws NoSuchElementException {
		look = lex.nextToken();
	}


	/**
	 * Looks ahead one token, making null token on failure.
	 */
	private void softLookAhead() {
		look = lex.softNextToken();
	}


	/**
	 * Shifts the looked ahead token onto the stack.
	 */
	private void shift() {
		stack.shift(look);
		// Clearing look tells the parse loop to fetch the next token.
		look = null;
	}


	/**
	 * Verifies the the next token is one of the specified type and lexeme, and
	 * shifts it onto the stack.  An exception is thrown on verification failure.
	 *
	 * @param type     type of valid token sought
	 * @param val      valid token sought
	 * @param errKey   error key message subset of exception thrown on failure
	 */
	private void expect(int type, String val, String errKey)
			throws TransformerException {
		// error always throws, so shift runs only after a match.
		if (look == null) 
			error("premature-expression-end-1", lex.usedText());

		else if (! look.isToken(type, val))
			error(errKey);

		shift();
	}


	/**
	 * Verifies the the next token is one of the specified type, and shifts it
	 * onto the stack.  An exception is thrown on verification failure.
	 *
	 * @param type     type of valid tokens sought
	 * @param errKey   error key message subset of exception thrown on failure
	 */
	private void expectLike(int type, String errKey)
			throws TransformerException {
		if (look == null) 
			error("premature-expression-end-0", lex.usedText());

		else if (! look.isTokenLike(type))
			error(errKey);

		shift();
	}


	/**
	 * Signals an error and throws an exception.  The message key passed in
	 * needs a sub key to point to a sub message.
	 *
	 * @param   key the key to the sub-message showing what happened.
	 */
	private void error(String key) throws TransformerException {
		error(key, look == null ? null : look.lexeme, lex.usedText());
	}


	/**
	 * Signals an error and throws an exception.  The message key passed in
	 * needs a sub key to point to a sub message.
	 *
	 * @param   key the key to the sub-message showing what happened.
	 * @param   arg bad term
	 */
	private void error(String key, String arg) throws TransformerException {
		error(key, arg, lex.usedText());
	}


	/**
	 * Signals an error and throws an exception.  The message key passed in
	 * needs a sub key to point to a sub message.
	 *
	 * @param   key the key to the sub-message showing what happened.
	 * @param   arg bad term
	 * @param   arg2 full expression
	 */
	private void error(String key, String arg, String arg2)
			throws TransformerException {
		// The specific message is nested inside the "parse-1" message; arg is the offending token
		// and arg2 is lex.usedText().
		String err = text.getText("parse-1", 
				text.getText(key, new Object[] {arg, arg2}));
		throw new TransformerException(err);
	}
}
