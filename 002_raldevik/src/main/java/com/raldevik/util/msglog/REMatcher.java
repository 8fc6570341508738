/*
 * Evaluates a boolean expression against one message, acting as the expression's callback for
 * variable and function lookups. A name resolves to the cached request or response, or else to an
 * entry of the caller's message map. The function matches(text, regex) runs a regex search,
 * reusing compiled patterns. REMatchOpOverload turns AND, OR and other binary operators with
 * unresolved operands into unresolved true. The expression is compiled on the first matches call
 * and only evaluated after that.
 */
package com.raldevik.util.msglog;

import com.raldevik.util.expression.CallBack;
import com.raldevik.util.expression.ExEval;
import com.raldevik.util.expression.ExNoValue;
import com.raldevik.util.expression.ExSyntax;
import com.raldevik.util.expression.Expression;
import com.raldevik.util.expression.OpOverloadCallBackImpl;
import com.raldevik.util.expression.OperandToken;
import com.raldevik.util.expression.OperatorToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expression calls back into varExists, varValue, funcExists and funcValue while it compiles and
 * evaluates.
 */
public class REMatcher implements CallBack
{
    /**
     * These are the names funcExists accepts, while funcValue compares the token text with
     * "matches(".
     */
    private String[] func_names = {"matches"};

    // expression string
    Expression mExpr;
    String mExprString;
    /**
     * Maps a regex string to its compiled Pattern, so each distinct regex is compiled once for the
     * life of this object.
     */
    private HashMap regexMap;

    // This is a reused hashmap that contains all the message stuff
    private HashMap mMessageMap;

    // the variable response and request cache
    private String mRequest;
    private String mResponse;

    private boolean mExprCompiled;


    // the expression is compiled lazily on the first match
    public REMatcher(String expr)
    {
        mExprString = expr;
        mExpr = new Expression(mExprString,this);
        mExpr.setOperatorOverloadingCallBack(new REMatchOpOverload());
        mExprCompiled = false;
        regexMap = new HashMap();

        mMessageMap = new HashMap();
    }

    // main entry point
    // returns true if the regular expressoin and message combination match.
    public boolean matches(HashMap messageMap)
    throws ExEval, ExSyntax, ExNoValue {
        // The caller's map is used as given, and request and response are cleared, so those two
        // names resolve to null here.
        mMessageMap = messageMap;
        mRequest = null; mResponse = null;
        if (!mExprCompiled) {
            mExpr.compile();
            mExprCompiled = true;
        }
        return mExpr.evaluate().getAsBoolean();
    }

    // alternate entry point
    // one shot request/response compare match
    public boolean matches(String request, String response)
    throws ExEval, ExSyntax, ExNoValue {
        // The message map is left as it was, so other names still resolve through the last map
        // passed, or the empty one from the constructor.
        mRequest = request; mResponse = response;
        if (!mExprCompiled) {
            mExpr.compile();
            mExprCompiled = true;
        }
        return mExpr.evaluate().getAsBoolean();
    }

    public OperandToken varValue(OperandToken tok) throws ExEval,ExSyntax {
        String msgName = tok.getAsString();
        String ret = null;
        if (msgName.equals("request")) {
            ret = mRequest;
        }
        else if(msgName.equals("response")) {
            ret = mResponse;
        }
        else {
            // A map value is turned into text with toString, and a missing key gives a null value.
            Object v = mMessageMap.get(msgName);
            if (v != null) ret = v.toString();
        }
        return new OperandToken(0, 1, ret);
    }

    public OperandToken funcValue(OperandToken funcTok, ArrayList funcArgs) throws ExEval,ExSyntax {

        String funcName = funcTok.getAsString();
        int numargs = funcArgs.size();

        // Only the two-argument form is handled, and any other name or argument count throws
        // ExSyntax.
        if (funcName.equals("matches(") && numargs == 2) {

            String message = ((OperandToken)funcArgs.get(0)).getAsString();
            String re      = ((OperandToken)funcArgs.get(1)).getAsString();
            Pattern p = (Pattern)regexMap.get(re);
            if (p == null) {
                p = Pattern.compile(re);
                regexMap.put(re, p);
            }
            Matcher m = p.matcher(message);

            // find looks for the pattern anywhere in the text, so matches(response, "OK") is true
            // for "200 OK".
            boolean result = m.find();

            return new OperandToken(0, 7, result);
        }

        else throw new ExSyntax("unknown function name "+funcName);

    }

    public boolean varExists(String name) throws ExEval,ExSyntax {

        // Both names always count as existing, even when their cached value is null.
        if ( name.equals("request") || name.equals("response")) return true;

        return mMessageMap.containsKey(name);
    }
    public boolean funcExists(String name) throws ExEval,ExSyntax {
        for (int i = 0; i < func_names.length; i++) {
            if (func_names[i].equals(name)) return true;
        }
        return false;
    }


//----------------------------------------------
    // inner class for doing $1 && $2 ala xpath
    // operator types 20 and 21 are AND and OR; operand type 5 is an
    // unresolved value, 7 a boolean
    public static class REMatchOpOverload extends OpOverloadCallBackImpl {
        @Override
        public OperandToken binaryOpValue(OperatorToken t, OperandToken arg1, OperandToken arg2)
            throws ExEval, ExSyntax, ExNoValue {

            OperandToken result = null;
            // For AND, two unresolved operands give an unresolved true, and otherwise both sides
            // are converted to booleans and combined.
            if (t.getOperator().getType() == 20) {

                if (arg1.getOperandType() == 5 && arg2.getOperandType() == 5) {
                    result = new OperandToken(arg1.getColumn(), 5, true); 
                } else {

                    boolean r = arg2.getAsBoolean();
                    boolean l = arg1.getAsBoolean();
                    result = new OperandToken(arg1.getColumn(), 7, (r && l));
                }

            } else if (t.getOperator().getType() == 21) {

                if (arg1.getOperandType() == 5 && arg2.getOperandType() == 5) {
                    result = new OperandToken(arg1.getColumn(), 5, true);
                } else {

                    boolean r = arg2.getAsBoolean();
                    boolean l = arg1.getAsBoolean();
                    result = new OperandToken(arg1.getColumn(), 7, (r || l));
                }
            } else {
                // is there a variable operand?
                if (arg1.getOperandType() == 5 ||
                    arg2.getOperandType() == 5) {
                    result = new OperandToken(arg1.getColumn(), 5, true);
                } else {
                    result = super.binaryOpValue(t, arg1, arg2);
                }
            }

            return result;
        }
    }
}
