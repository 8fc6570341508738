package com.raldevik.util.xmlaccess.parser;

/** Token literal values. */
public interface XPathRecognizerConstants {

  /** End of File. */
  public static final int EOF = 0;
  /** RegularExpression Id. */
  public static final int S = 1;
  /** RegularExpression Id. */
  public static final int AXISNAME = 2;
  /** RegularExpression Id. */
  public static final int OR = 3;
  /** RegularExpression Id. */
  public static final int AND = 4;
  /** RegularExpression Id. */
  public static final int MOD = 5;
  /** RegularExpression Id. */
  public static final int DIV = 6;
  /** RegularExpression Id. */
  public static final int NODE = 7;
  /** RegularExpression Id. */
  public static final int TEXT = 8;
  /** RegularExpression Id. */
  public static final int COMMENT = 9;
  /** RegularExpression Id. */
  public static final int PI = 10;
  /** RegularExpression Id. */
  public static final int LITERAL = 11;
  /** RegularExpression Id. */
  public static final int DIGIT = 12;
  /** RegularExpression Id. */
  public static final int NUMBER = 13;
  /** RegularExpression Id. */
  public static final int SLASH = 14;
  /** RegularExpression Id. */
  public static final int DOUBLESLASH = 15;
  /** RegularExpression Id. */
  public static final int AT = 16;
  /** RegularExpression Id. */
  public static final int HAT = 17;
  /** RegularExpression Id. */
  public static final int BANG = 18;
  /** RegularExpression Id. */
  public static final int DOT = 19;
  /** RegularExpression Id. */
  public static final int DOUBLEDOT = 20;
  /** RegularExpression Id. */
  public static final int UNION = 21;
  /** RegularExpression Id. */
  public static final int EQ = 22;
  /** RegularExpression Id. */
  public static final int LT = 23;
  /** RegularExpression Id. */
  public static final int GT = 24;
  /** RegularExpression Id. */
  public static final int LTEQ = 25;
  /** RegularExpression Id. */
  public static final int GTEQ = 26;
  /** RegularExpression Id. */
  public static final int UNEQ = 27;
  /** RegularExpression Id. */
  public static final int PLUS = 28;
  /** RegularExpression Id. */
  public static final int MINUS = 29;
  /** RegularExpression Id. */
  public static final int STAR = 30;
  /** RegularExpression Id. */
  public static final int VAR = 31;
  /** RegularExpression Id. */
  public static final int COMMA = 32;
  /** RegularExpression Id. */
  public static final int COLON_STAR = 33;
  /** RegularExpression Id. */
  public static final int LPAREN = 34;
  /** RegularExpression Id. */
  public static final int RPAREN = 35;
  /** RegularExpression Id. */
  public static final int LPAREN_RPAREN = 36;
  /** RegularExpression Id. */
  public static final int BASECHAR = 37;
  /** RegularExpression Id. */
  public static final int IDEOGRAPHIC = 38;
  /** RegularExpression Id. */
  public static final int LETTER = 39;
  /** RegularExpression Id. */
  public static final int UNCDIGIT = 40;
  /** RegularExpression Id. */
  public static final int COMBININGCHAR = 41;
  /** RegularExpression Id. */
  public static final int EXTENDER = 42;
  /** RegularExpression Id. */
  public static final int NCNAME = 43;

  /** Lexical state. */
  public static final int DEFAULT = 0;

  /** Literal token values. */
  public static final String[] tokenImage = {
    "<EOF>",
    "<S>",
    "<AXISNAME>",
    "\"or\"",
    "\"and\"",
    "\"mod\"",
    "\"div\"",
    "\"node\"",
    "\"text\"",
    "\"comment\"",
    "\"processing-instruction\"",
    "<LITERAL>",
    "<DIGIT>",
    "<NUMBER>",
    "\"/\"",
    "\"//\"",
    "\"@\"",
    "\"^\"",
    "\"!\"",
    "\".\"",
    "\"..\"",
    "\"|\"",
    "\"=\"",
    "\"<\"",
    "\">\"",
    "\"<=\"",
    "\">=\"",
    "\"!=\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"$\"",
    "\",\"",
    "\":*\"",
    "\"(\"",
    "\")\"",
    "\"()\"",
    "<BASECHAR>",
    "<IDEOGRAPHIC>",
    "<LETTER>",
    "<UNCDIGIT>",
    "<COMBININGCHAR>",
    "<EXTENDER>",
    "<NCNAME>",
    "\"[\"",
    "\"]\"",
    "\":\"",
  };

}
