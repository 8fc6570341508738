package com.raldevik.util.xpath;

/**
 *  The precedence values to be used in generating XPath expressions.
 *
 */
public interface Precedences {

    /** The highest possible precedence */
    public static final int PREC_HIGHEST = Integer.MAX_VALUE;

    /** Precedence for the 'union' operator */
    public static final int PREC_UNION = 100;

    /** Precedence for unary operators */
    public static final int PREC_UNARY = 90;

    /** Precedence for multiplication and division */
    public static final int PREC_MULT = 80;

    /** Precedence for addition and subtraction */
    public static final int PREC_ADD = 70;

    /** Precedence for the 'relational' operators: <, >, <= and >= */
    public static final int PREC_RELATION = 60;

    /** Precedence for the = and != operators */
    public static final int PREC_EQUAL = 50;

    /** Precedence for the and operator. */
    public static final int PREC_AND = 40;

    /** Precedence for the or operator. */
    public static final int PREC_OR = 30;
}
