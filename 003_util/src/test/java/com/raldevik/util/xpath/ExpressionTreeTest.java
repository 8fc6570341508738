/*
 * Tests the XPath expression tree. ExpressionTree.construct parses text into nodes whose
 * getFullName rebuilds the expression. TreeTransformer rewrites document steps (! and document::)
 * and encoded-reference steps (^ and encoded-ref::) into ap: function calls, acting on the tree in
 * place, so transformed reads the same top node afterwards. The tests also check that appendAsXML
 * writes a node's structure and that bad syntax throws.
 */
package com.raldevik.util.xpath;

import static org.junit.Assert.assertEquals;

import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.NamespaceMap;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.xml.transform.TransformerException;
import org.junit.Test;

public class ExpressionTreeTest
{
  private static String roundTrip(String xpath) throws TransformerException
  {
    // The top node is cast to XPathNode to read its rebuilt text.
    return ((XPathNode) new ExpressionTree(xpath).construct()).getFullName();
  }

  private static String transformed(String xpath) throws TransformerException
  {
    NamespaceMap ns = new NamespaceMap();
    ns.add("p", "urn:p");
    ExpressionNode top = new ExpressionTree(xpath).construct();
    new TreeTransformer(top, ns).transformTree();
    return ((XPathNode) top).getFullName();
  }

  @Test
  public void theProgramRewritesEncodedReferenceSteps()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      // main prints its own sample expressions, and only two of its output lines are checked.
      TreeTransformer.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    String printed = buf.toString();
    assertEquals(true, printed.contains("reconstructed 1 = e/d/^a/^b"));
    assertEquals(true, printed.contains("reconstructed 2 = ap:encodedRefAxis(ap:encodedRefAxis(e/d, 'a'), 'b')"));
  }

  @Test
  public void expressionsComeBackFromTheirTree() throws TransformerException
  {
    String[] same = { "/a/b[@c = 'x']/d", "//a/descendant::b/@*", "p:a/text()", "a[1][position() = last()]",
        "f()", "concat($v, $p:w, 'x')", "(a | b)[1]/c", "(1 + 2) * 3", "a - (b - c)", "a or b and c",
        "!doc/a/b", "document::d/x", "e/^a/encoded-ref::b", "/a/node()", ".5", "a/div", "- a" };
    // Each expression must come back character for character, covering paths, axes, predicates,
    // functions, variables, operators with their brackets, and the document and reference steps.
    for (String xpath : same)
      assertEquals(xpath, roundTrip(xpath));
    // Spacing around = is normalised, so the input without spaces comes back with them.
    assertEquals("a[@b = 'x']", roundTrip("a[@b='x']"));
  }

  @Test
  public void documentAndEncodedReferenceStepsBecomeFunctionCalls() throws TransformerException
  {
    // p resolves to urn:p, which becomes the first argument, with the local name x second.
    assertEquals("ap:documentAxis('urn:p', 'x')/y", transformed("!p:x/y"));
    // An unprefixed document name gets '' as its namespace, and the leading / is absorbed into the
    // call.
    assertEquals("ap:documentAxis('', 'abc')/p:b", transformed("/!abc/p:b"));
    // The predicate on the previous step stays inside the first argument, while the predicate on
    // the ^ step applies to the call's result.
    assertEquals("ap:encodedRefAxis(a[1], 'b')[2]", transformed("a[1]/^b[2]"));
    assertEquals("ap:encodedRefAxis(/, 'a')", transformed("/^a"));
    // With no step before it, the context is "."; a prefixed name adds its namespace URI as a
    // third argument.
    assertEquals("ap:encodedRefAxis(., 'p', 'urn:p')", transformed("^p:p"));
  }

  @Test
  public void aFunctionCallIsClosedInItsXml() throws TransformerException
  {
    XMLCreator xml = new XMLCreator(false, false);
    ((ExpressionNode) new ExpressionTree("f(a) + b").construct().getChildNodeAtPosition(0)).appendAsXML(xml);
    String text = xml.toString();
    assertEquals(text, true, text.matches("(?s)<BinaryOperatorNode>\\+<FunctionNode>f<PathNode>a</PathNode>\\s*</FunctionNode>"
        + "\\s*<PathNode>b</PathNode>\\s*</BinaryOperatorNode>\\s*"));
  }

  @Test(expected = TransformerException.class)
  public void aSyntaxErrorIsReported() throws TransformerException
  {
    // The predicate is never closed, so construct throws.
    new ExpressionTree("a[1").construct();
  }
}
