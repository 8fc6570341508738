/*
 * Exercises Expression and REMatcher. Expression compiles its text and then evaluates it, asking a
 * CallBack which names are variables or functions and what values they have. REMatcher applies a
 * matches() expression to request and response text. Syntax errors fail at compile time, while
 * evaluating without compiling fails at evaluation.
 */
package com.raldevik.util.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.util.msglog.REMatcher;

import java.util.ArrayList;

import org.junit.Test;

public class ExpressionTest
{
  /** Variables a=3 and b="hello"; the function twice(x). */
  static class Vars implements CallBack
  {
    /**
     * Any variable other than a gets the string value, and varExists decides which names reach
     * this method.
     */
    public OperandToken varValue(OperandToken v)
    {
      if (v.getAsString().equals("a")) return new OperandToken(0, OperandToken.FLOAT, "3");
      return new OperandToken(0, OperandToken.STR, "hello");
    }

    public OperandToken funcValue(OperandToken name, ArrayList args)
    {
      // Only the first argument is used, and it is doubled.
      double x = ((OperandToken) args.get(0)).getAsDouble();
      return new OperandToken(0, OperandToken.FLOAT, Double.toString(2 * x));
    }

    public boolean varExists(String name)
    {
      return name.equals("a") || name.equals("b");
    }

    public boolean funcExists(String name)
    {
      // A prefix test, so any name starting with twice counts as a function.
      return name.startsWith("twice");
    }
  }

  private static OperandToken eval(String text) throws Exception
  {
    // compile must run before evaluate, as the last case of malformedAndUncompiledExpressionsFail
    // shows.
    Expression e = new Expression(text, new Vars());
    e.compile();
    return e.evaluate();
  }

  @Test
  public void evaluatesWithCallbackVariablesAndFunctions() throws Exception
  {
    // Multiplication binds first: 3 + 2 * 4 = 11.
    assertEquals(11.0, eval("a + 2 * 4").getAsDouble(), 0);
    assertEquals(14.0, eval("(a + 4) * 2").getAsDouble(), 0);
    // twice(3) + 1 = 7.
    assertEquals(7.0, eval("twice(a) + 1").getAsDouble(), 0);
    // The argument is evaluated before the call: twice(3 + 1) = 8.
    assertEquals(8.0, eval("twice(a + 1)").getAsDouble(), 0);
    assertTrue(eval("b == \"hello\"").getAsBoolean());
  }

  @Test
  public void malformedAndUncompiledExpressionsFail() throws Exception
  {
    try {
      // An unmatched ')' is a syntax error.
      eval("a + 2)");
      fail();
    } catch (ExSyntax expected) {
    }
    try {
      // c fails varExists, so it is rejected as a syntax error, not at evaluation.
      eval("a + c");
      fail();
    } catch (ExSyntax expected) {
    }
    try {
      // Evaluating without compiling throws ExEval.
      new Expression("a + 1", new Vars()).evaluate();
      fail();
    } catch (ExEval expected) {
    }
  }

  @Test
  public void regexMatcherOnRequestAndResponse() throws Exception
  {
    REMatcher m = new REMatcher("matches(request, \"ab+c\") && matches(response, \"^ok\")");
    // ab+c finds abbbc inside the request and the response starts with ok; xxac has no b, so the
    // first check fails.
    assertTrue(m.matches("xxabbbc", "ok fine"));
    assertFalse(m.matches("xxac", "ok fine"));
  }
}
