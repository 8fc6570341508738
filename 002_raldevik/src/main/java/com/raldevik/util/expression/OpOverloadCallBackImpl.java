/*
 * Computes the result of unary, binary and ternary operators in an expression evaluator, turning
 * operand tokens into a new result token tagged with a numeric type code. The unary and binary
 * methods first reject undefined variables and handle no-value and object operands, then switch on
 * the operand type and the operator type to pick the arithmetic, comparison or logical rule. A
 * unary result takes the operator's column and a binary result takes the left operand's column, so
 * error positions follow the expression text. No state is held between calls, and the ternary
 * method only chooses one of the operand tokens it is given.
 */
package com.raldevik.util.expression;

import java.util.Collection;

/**
 * Has no fields, so one instance can evaluate any number of expressions and the order of calls
 * does not matter.
 */
public class OpOverloadCallBackImpl implements OperatorOverloadingCallBack {
    public OpOverloadCallBackImpl() {
        super();
    }

    // Operand types: 1 string, 2 decimal, 5 undefined variable, 6 no value,
    // 7 boolean, 8 object, 9 integer.
    // Unary operator types: 1 positive, 2 negative, 3 not, 4 size.
    public OperandToken unaryOpValue(OperatorToken opToken,
                                     OperandToken val) throws ExEval, ExSyntax,
                                                              ExNoValue {
        // An undefined variable is rejected before any operator is looked at, even size. A
        // no-value operand raises ExNoValue rather than ExEval, so callers can tell a missing
        // value apart from a bad operation.
        if (val.getOperandType() == 5)
            throw new ExEval("Undefined variable \'" + val.getAsString() +
                             "\' at column " + val.getColumn());
        else if (val.getOperandType() == 6)
            throw new ExNoValue(val.getAsString(), val.getColumn());
        else if (val.getOperandType() == 8) {
            // Object operands allow only size, which reports a Collection's element count and 0
            // for anything else. Because instanceof is false for null, a null object also gives 0:
            // a list of three items yields integer 3, and a plain object yields 0.
            if (opToken.getOperatorType() == 4) {
                Object obj = val.getAsObject();
                int size = 0;
                if (obj instanceof Collection)
                    size = ((Collection)obj).size();

                // The result is always an integer token placed at the operator's column, not the
                // operand's.
                return new OperandToken(opToken.getColumn(), 9, size);
            } else
                throw new ExEval("Operation not allowed on Object variable '" +
                                 val.getAsString() + "' at column " +
                                 val.getColumn());
        }
        // For decimal and integer operands, positive keeps the value and negative flips its sign
        // in the same type (negating 2.5 gives -2.5). Not converts through getAsBoolean and yields
        // a boolean, and size of any non-object is the integer 0.
        switch (val.getOperandType()) {
        case 2:
            switch (opToken.getOperatorType()) {
            case 1:
                return new OperandToken(opToken.getColumn(),
                                        2,
                                        val.getAsDouble());
            case 2:
                return new OperandToken(opToken.getColumn(),
                                        2,
                                        -val.getAsDouble());
            case 3:
                return new OperandToken(opToken.getColumn(),
                                        7,
                                        !val.getAsBoolean());
            case 4:
                return new OperandToken(opToken.getColumn(),
                                        9, 0);
            }
            // An operator code outside 1 to 4 leaves the inner switch and falls through to the
            // unknown-operator error at the end of the method.
            break;
        case 9:
            switch (opToken.getOperatorType()) {
            case 1:
                return new OperandToken(opToken.getColumn(),
                                        9,
                                        val.getAsLong());
            case 2:
                return new OperandToken(opToken.getColumn(),
                                        9,
                                        -val.getAsLong());
            case 3:
                return new OperandToken(opToken.getColumn(),
                                        7,
                                        !val.getAsBoolean());
            case 4:
                return new OperandToken(opToken.getColumn(),
                                        9, 0);
            }
            break;
        // Strings accept only not and size. Size of a string is 0, not its length, so size of
        // "abc" gives 0.
        case 1:
            switch (opToken.getOperatorType()) {
            case 1:
                throw new ExEval("Positive unary operator is illegal on a string");
            case 2:
                throw new ExEval("Negative unary operator is illegal on a string");
            case 3:
                return new OperandToken(opToken.getColumn(),
                                        7,
                                        !val.getAsBoolean());
            case 4:
                return new OperandToken(opToken.getColumn(),
                                        9, 0);
            }
            break;
        case 7:
            switch (opToken.getOperatorType()) {
            case 1:
                throw new ExEval("Positive unary operator is illegal on a boolean");
            case 2:
                throw new ExEval("Negative unary operator is illegal on a boolean");
            case 3:
                return new OperandToken(opToken.getColumn(),
                                        7,
                                        !val.getAsBoolean());
            case 4:
                return new OperandToken(opToken.getColumn(),
                                        9, 0);
            }
            break;
        // Any operand type code other than 1, 2, 7 and 9 is rejected here; types 5, 6 and 8 were
        // already handled above.
        default:
            throw new ExEval("Unary operator is illegal on operand of type " +
                             val.getOperandTypeAsString());
        }
        throw new ExEval("Unknown unary operator \'" + opToken + "\'");
    }

    // Binary operator types: 10 add, 11 subtract, 12 multiply, 13 divide,
    // 22 modulus, 14 !=, 15 <=, 16 >=, 17 ==, 18 <, 19 >, 20 and, 21 or,
    // 23 bitwise and, 24 bitwise or, 25 bitwise xor.
    public OperandToken binaryOpValue(OperatorToken opToken,
                                      OperandToken lhs, OperandToken rhs) throws ExEval,
                                                                                 ExSyntax,
                                                                                 ExNoValue {

        // Every binary result, including errors built later from it, uses the left operand's
        // column.
        int col = lhs.getColumn();
        int opType = opToken.getOperatorType();

        if (lhs.getOperandType() == 5)
            throw new ExEval("Undefined variable \'" + lhs.getAsString() +
                             "\' at column " + lhs.getColumn());
        if (rhs.getOperandType() == 5)
            throw new ExEval("Undefined variable \'" + rhs.getAsString() +
                             "\' at column " + rhs.getColumn());

        // Equality and inequality between two operands that are each either an object or a string
        // are decided here with equals. This runs before the object check below, so == and != are
        // the only binary operators that accept object operands.
        if ((opType == 17) ||
            (opType == 14)) {
            int lhst = lhs.getOperandType();
            int rhst = rhs.getOperandType();
            // If either side is neither object nor string, this block does nothing and the typed
            // comparisons further down decide the result.
            if (((lhst != 8) &&
                 (lhst != 1)) ||
                ((rhst != 8) &&
                 (rhst != 1))) {
                //ignore.  Below will handle.
            } else {
                Object lho = lhs.getAsObject();
                Object rho = rhs.getAsObject();
                boolean b = false;
                // Two nulls count as equal and a null against a non-null as unequal, so equals is
                // never called on null; for example null == null gives true and null != "x" gives
                // true.
                if (lho == null) {
                    if (rho != null)
                        b = false;
                    else
                        b = true;
                } else {
                    if (rho == null)
                        b = false;
                    else if (lho.equals(rho) == true)
                        b = true;
                    else
                        b = false;
                }
                // Inequality is taken as the negation of the equality result, so the two operators
                // always disagree.
                if (opType == 14)
                    b = !b;
                return new OperandToken(col, 7, b);
            }
        }

        // Every other operator with an object on either side fails here, naming both operand
        // types.
        if ((lhs.getOperandType() == 8) ||
            (rhs.getOperandType() == 8)) {
            throw new ExEval("Operation \'" +
                             opToken.getOperator().getText() +
                             "\' not allowed between " +
                             lhs.getOperandTypeAsString() +
                             " variable and " + rhs.getOperandTypeAsString() +
                             " variable at column " + rhs.getColumn());
        }

        // Or tolerates a missing value. If both sides have no value, the result stays no-value and
        // carries the left operand's text. If only one side is missing, the result is the
        // truthiness of the other side.
        if (opType == 21) {
            if ((lhs.getOperandType() == 6) &&
                (rhs.getOperandType() == 6)) {
                return new OperandToken(col, 6,
                                        lhs.getAsString());
            } else if (rhs.getOperandType() == 6) {
                // Truthiness rules: a decimal or integer is true when nonzero, a string only when
                // it is exactly "true" (so "TRUE" is false), a boolean is its own value, and any
                // other type is false. For example 0 or a missing value gives false, and 3 or a
                // missing value gives true.
                boolean b = false;
                if (lhs.getOperandType() == 2) {
                    if (lhs.getAsDouble() != 0)
                        b = true;
                } else if (lhs.getOperandType() == 9) {
                    if (lhs.getAsLong() != 0)
                        b = true;
                } else if (lhs.getOperandType() == 1) {
                    if (lhs.getAsString().equals("true") == true)
                        b = true;
                } else if (lhs.getOperandType() == 7) {
                    b = lhs.getAsBoolean();
                }
                return new OperandToken(col, 7, b);
            } else if (lhs.getOperandType() == 6) {
                boolean b = false;
                if (rhs.getOperandType() == 2) {
                    if (rhs.getAsDouble() != 0)
                        b = true;
                } else if (rhs.getOperandType() == 9) {
                    if (rhs.getAsLong() != 0)
                        b = true;
                } else if (rhs.getOperandType() == 1) {
                    if (rhs.getAsString().equals("true") == true)
                        b = true;
                } else if (rhs.getOperandType() == 7) {
                    b = rhs.getAsBoolean();
                }
                return new OperandToken(col, 7, b);
            }
        } else {
            // For every operator except or, a missing value on either side makes the whole result
            // no-value, and the left side is checked first.
            if (lhs.getOperandType() == 6)
                return new OperandToken(col, 6,
                                        lhs.getAsString());
            if (rhs.getOperandType() == 6)
                return new OperandToken(col, 6,
                                        rhs.getAsString());
        }

        // Operands of different types are allowed only when both are numeric (decimal with
        // integer), when both come from the boolean and string group, or when either has type code
        // 10. For example integer 3 with string "3" throws, while integer 3 with decimal 2.5 and
        // boolean true with string "x" pass.
        if ((lhs.getOperandType() != rhs.getOperandType()) &&
            (((lhs.getOperandType() != 2) &&
              (lhs.getOperandType() != 9)) ||
             ((rhs.getOperandType() != 2) &&
              (rhs.getOperandType() != 9))) &&
            (((lhs.getOperandType() != 7) &&
              (lhs.getOperandType() != 1)) ||
             ((rhs.getOperandType() != 7) &&
              (rhs.getOperandType() != 1))) &&
            (lhs.getOperandType() != 10) &&
            (rhs.getOperandType() != 10)
            ) {

            throw new ExEval("Type mismatch between \'" + lhs.getAsString() +
                             "\' near column " + lhs.getColumn() + " and \'" +
                             rhs.getAsString() + "\' near column " +
                             rhs.getColumn());
        }
        switch (opType) {
        case 10:
        case 11:
        case 12:
        case 13:
        case 22:
            // Addition with a string on the left concatenates the string forms, so "a" + "b" gives
            // "ab".
            if ((opType == 10) &&
                (lhs.getOperandType() == 1)) {
                return new OperandToken(col, 1,
                                        lhs.getAsString() + rhs.getAsString());
            }
            // If either side is a decimal, both are widened to double and the result is decimal,
            // so 7 / 2.0 gives 3.5.
            if ((lhs.getOperandType() == 2) ||
                (rhs.getOperandType() == 2)) {
                double r = rhs.getAsDouble();
                double l = lhs.getAsDouble();
                double value = 0;
                switch (opType) {
                case 10:
                    value = l + r;
                    break;
                case 11:
                    value = l - r;
                    break;
                case 12:
                    value = l * r;
                    break;
                case 13:
                    value = l / r;
                    break;
                case 22:
                    value = l % r;
                    break;
                }
                return new OperandToken(col, 2, value);
            } else {
                // Here neither side is decimal, so the work is done in long and the result is an
                // integer token. Division truncates toward zero, so 7 / 2 gives 3 and -7 % 2 gives
                // -1.
                long r = rhs.getAsLong();
                long l = lhs.getAsLong();
                long value = 0;
                if (((opType == 13) || (opType == 22)) && (r == 0))
                    throw new ExEval("Division by zero at column " + rhs.getColumn());
                switch (opType) {
                case 10:
                    value = l + r;
                    break;
                case 11:
                    value = l - r;
                    break;
                case 12:
                    value = l * r;
                    break;
                case 13:
                    // Long division or modulus by zero is reported as ExEval above, and long
                    // overflow wraps silently. The decimal branch instead yields
                    // Infinity or NaN.
                    value = l / r;
                    break;
                case 22:
                    value = l % r;
                    break;
                }
                return new OperandToken(col, 9, value);
            }
        // Comparison and logical operators dispatch on the left operand's type, and each path
        // always yields a boolean token.
        case 18:
        case 15:
        case 16:
        case 19:
        case 17:
        case 14:
        case 20:
        case 21:
            // A string on the left compares string forms with compareTo, which orders by UTF-16
            // code units. So "apple" < "banana" is true, but "10" < "9" is also true and "B" < "a"
            // is true.
            if (lhs.getOperandType() == 1) {
                String r = rhs.getAsString();
                String l = lhs.getAsString();
                int n = l.compareTo(r);
                boolean val = false;

                switch (opType) {
                case 18:
                    if (n < 0)
                        val = true;
                    break;
                case 15:
                    if (n <= 0)
                        val = true;
                    break;
                case 16:
                    if (n >= 0)
                        val = true;
                    break;
                case 19:
                    if (n > 0)
                        val = true;
                    break;
                case 17:
                    if (n == 0)
                        val = true;
                    break;
                case 14:
                    if (n != 0)
                        val = true;
                    break;
                // And and or on strings treat only the exact text "true" as true, so "yes" and
                // "true" gives false.
                case 20:
                case 21:
                    boolean lb = false;
                    boolean rb = false;
                    if (l.equals("true"))
                        lb = true;
                    if (r.equals("true"))
                        rb = true;

                    if (opType == 20) {
                        if (lb && rb)
                            val = true;
                    } else {
                        if (lb || rb)
                            val = true;
                    }

                    break;
                }
                return new OperandToken(col, 7, val);
            } else if (lhs.getOperandType() == 7) {
                boolean r = rhs.getAsBoolean();
                boolean l = lhs.getAsBoolean();
                boolean val = false;
                switch (opType) {
                case 17:
                    if (l == r)
                        val = true;
                    break;
                case 14:
                    if (l != r)
                        val = true;
                    break;
                case 20:
                    if (l && r)
                        val = true;
                    break;
                case 21:
                    if (l || r)
                        val = true;
                    break;
                }
                return new OperandToken(col, 7, val);
            } else if ((lhs.getOperandType() != 2) &&
                       (rhs.getOperandType() != 2)) {
                long r = rhs.getAsLong();
                long l = lhs.getAsLong();
                boolean val = false;
                switch (opType) {
                case 18:
                    if (l < r)
                        val = true;
                    break;
                case 15:
                    if (l <= r)
                        val = true;
                    break;
                case 16:
                    if (l >= r)
                        val = true;
                    break;
                case 19:
                    if (l > r)
                        val = true;
                    break;
                case 17:
                    if (l == r)
                        val = true;
                    break;
                case 14:
                    if (l != r)
                        val = true;
                    break;
                case 20:
                    if ((l != 0) && (r != 0))
                        val = true;
                    break;
                case 21:
                    if ((l == 0) && (r == 0))
                        val = false;
                    else
                        val = true;
                    break;
                }
                return new OperandToken(col, 7, val);
            } else {
                // A decimal on either side compares both as double, so 2 < 2.5 is true. With NaN
                // every relation is false except !=, which is true.
                double r = rhs.getAsDouble();
                double l = lhs.getAsDouble();
                boolean val = false;
                switch (opType) {
                case 18:
                    if (l < r)
                        val = true;
                    break;
                case 15:
                    if (l <= r)
                        val = true;
                    break;
                case 16:
                    if (l >= r)
                        val = true;
                    break;
                case 19:
                    if (l > r)
                        val = true;
                    break;
                case 17:
                    if (l == r)
                        val = true;
                    break;
                case 14:
                    if (l != r)
                        val = true;
                    break;
                case 20:
                    if ((l != 0) && (r != 0))
                        val = true;
                    break;
                case 21:
                    if ((l == 0) && (r == 0))
                        val = false;
                    else
                        val = true;
                    break;
                }
                return new OperandToken(col, 7, val);
            }
        // The bitwise operators convert both sides with getAsInteger and work in 32-bit int. For
        // example 6 & 3 gives 2, 6 | 3 gives 7 and 6 ^ 3 gives 5, each returned as an integer
        // token.
        case 23:
        case 24:
        case 25:
            int r = rhs.getAsInteger();
            int l = lhs.getAsInteger();
            int value = 0;
            switch (opType) {
            case 23:
                value = l & r;
                break;
            case 24:
                value = l | r;
                break;
            case 25:
                value = l ^ r;
                break;
            }
            return new OperandToken(col, 9, value);
        // An operator code not matched by any case above ends up here.
        default:
            throw new ExEval("Unknown binary operator \'" + opToken + "\'");
        }
    }

    /**
     * Returns one of the given operand tokens itself, keeping its own type and column, rather than
     * building a new token. The condition goes only through getAsBoolean, and none of the three
     * operands is checked for undefined or missing values in this method.
     */
    public OperandToken trinaryOpValue(OperatorToken t, OperandToken condition,
                                       OperandToken trueCond,
                                       OperandToken falseCond) throws ExEval,
                                                                      ExSyntax,
                                                                      ExNoValue {
        boolean com = condition.getAsBoolean();
        if (com)
            return trueCond;
        return falseCond;
    }
}
