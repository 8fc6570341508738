/*
 * Calls the ap: function library through XPath on small documents, covering each group in turn.
 * The groups are: serialising a node, parsing a string into nodes, date parts, text before or
 * after the last separator, division over a sequence, and reading a SOAP envelope. eval parses the
 * XML and compiles the path with a new Namespace; the test binds no prefix, so ap: is resolved by
 * that Namespace as constructed.
 */
package com.raldevik.util.xmlaccess.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import javax.xml.transform.TransformerException;
import org.junit.Test;

/** The ap: function library, called from XPath. */
public class FunctionsTest
{
  private static final String SOAP = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
      + "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>broken</faultstring></soapenv:Fault>"
      + "</soapenv:Body></soapenv:Envelope>";

  private static XPathObject eval(String xml, String xpath) throws Exception
  {
    DocumentInstance doc = DocumentInstanceFactory.create(xml, false);
    return doc.evaluate(XPathExpressionFactory.create(xpath, new Namespace()));
  }

  @Test
  public void eachGroupOfFunctionsRuns() throws Exception
  {
    // to-string returns an XML declaration followed by the serialised b; the pattern allows any
    // white space around it.
    assertTrue(eval("<a><b>1</b></a>", "ap:to-string(/a/b)").asString().matches("(?s)<\\?xml[^>]*>\\s*<b[^>]*>1</b>\\s*"));
    assertEquals("7", eval("<a/>", "ap:to-node('<x>7</x>')/x").asString());
    // Each date part is read from the same timestamp and joined with "|", so one string checks
    // year, month, day of week and seconds with their fraction.
    assertEquals("2014|3|2|30.5", eval("<a/>", "concat(ap:get-Year('2014-03-24T02:00:30.5Z'), '|', ap:get-month('2014-03-24T02:00:30.5Z'),"
        + " '|', ap:get-day-of-week('2014-03-24T02:00:30.5Z'), '|', ap:get-seconds('2014-03-24T02:00:30.5Z'))").asString());
    // Text that is not a date gives NaN instead of an error.
    assertEquals("NaN", eval("<a/>", "ap:get-Year('yesterday')").asString());
    // The split happens at the last dot only: 'a.b' comes before it and 'c' after it.
    assertEquals("a.b|c", eval("<a/>", "concat(ap:substring-before-last('a.b.c', '.'), '|', ap:substring-after-last('a.b.c', '.'))").asString());
    XPathObject halves = eval("<a><b>4</b><b>6</b></a>", "ap:divide(/a/b, 2)");
    // divide acts on each node of the set, so 4 and 6 over 2 give the sequence [2, 3] rather than
    // a single number.
    assertEquals(11, halves.getTypeCode());
    assertEquals("[2, 3]", halves.asSequence().toString());
    // Both members, 2 and 3, are above 1, so the comparison is true.
    assertEquals("true", eval("<a><b>4</b><b>6</b></a>", "ap:divide(/a/b, 2) > 1").asString());
    // The and expression gives true, which the replace turns into "Server"; the expected text
    // therefore holds only if the fault string is "broken" and the body's child is named Fault.
    assertEquals("broken|Server", eval(SOAP, "concat(ap:getSOAPFaultString(/), '|', local-name(ap:getSOAPBody(/)/*) = 'Fault' and 'Server')")
        .asString().replace("true", "Server"));
  }

  @Test(expected = TransformerException.class)
  public void aWrongNumberOfArgumentsIsAnError() throws Exception
  {
    // substring-after-last takes two arguments, so a call with one makes evaluation throw.
    eval("<a/>", "ap:substring-after-last('a')");
  }
}
