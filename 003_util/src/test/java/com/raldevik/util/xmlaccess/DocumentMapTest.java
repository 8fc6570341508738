/*
 * Tests DocumentMap, which binds parsed documents under names so that one XPath can reach each of
 * them through a leading ! or the document:: axis. It also covers variable parameters, the ^ step
 * that follows href references, rebuilding a map from a snapshot string, and XPathDestination,
 * which creates the elements a path names. The eval helper compiles a path with a namespace
 * resolver and evaluates it against any XMLContext, whether a map or a single document.
 */
package com.raldevik.util.xmlaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import java.util.HashMap;
import java.util.Map;
import javax.xml.transform.TransformerException;
import org.junit.Test;
import org.w3c.dom.Element;

/** Documents bound by name, reached with the document step, and XPath destinations. */
public class DocumentMapTest
{
  private static XPathObject eval(XMLContext context, String xpath, NamespaceResolver ns) throws TransformerException
  {
    return context.evaluate(XPathExpressionFactory.create(xpath, ns));
  }

  @Test
  public void oneXPathReachesTwoBoundDocuments() throws Exception
  {
    DocumentMap map = DocumentMapFactory.create();
    map.add("orders", DocumentInstanceFactory.create("<o xmlns='urn:o'><i n='1'/><i n='2'/></o>", false));
    map.add("prices", DocumentInstanceFactory.create("<p><price i='1'>3</price><price i='2'>4</price></p>", false));
    NamespaceMap ns = new NamespaceMap();
    ns.add("o", "urn:o");
    // Worked: orders has two i elements and the prices sum to 3 + 4 = 7, so the result is 2 + 7 =
    // 9; the o: prefix is needed because orders uses a default namespace, while prices has none.
    assertEquals("9", eval(map, "count(!orders/o:o/o:i) + sum(document::prices/p/price)", ns).asString());

    Map params = new HashMap();
    DocumentInstanceFactory.addXPathVar(params, "k", 2.0);
    // $k is bound to 2.0, so the predicate selects the price with i='2', whose text is 4.
    assertEquals("4", map.evaluate(XPathExpressionFactory.create("!prices/p/price[@i = $k]", ns), params, ns).asString());
    // A name bound to no document gives an empty sequence, not an error.
    assertEquals(0, eval(map, "!nothing/p", ns).asSequence().size());
  }

  @Test(expected = TransformerException.class)
  public void anUnboundVariableIsAnError() throws Exception
  {
    Map params = new HashMap();
    DocumentInstanceFactory.addXPathVar(params, "k", 2.0);
    // Only k is bound, so $other has no value and evaluation throws the expected
    // TransformerException.
    DocumentInstanceFactory.create("<p/>", false).evaluate(XPathExpressionFactory.create("$other", null), params, null);
  }

  @Test
  public void encodedReferencesFollowHrefIds() throws Exception
  {
    DocumentInstance doc = DocumentInstanceFactory.create(
        "<e><b><r><item href='#id1'/><item><v>2</v></item></r></b><m id='id1'><v>9</v></m></e>", false);
    // The first item's href '#id1' leads to the m with id id1, whose v is 9; the second item has
    // no href and yields its own v, 2.
    assertEquals("92", eval(doc, "concat(/e/b/r/^item[1]/v, /e/b/r/^item[2]/v)", null).asString());
    // '*' follows any child element.
    assertEquals("92", eval(doc, "concat(/e/b/r/^*[1]/v, /e/b/r/^*[2]/v)", null).asString());
  }

  @Test
  public void aSnapshotRebuildsTheMap() throws Exception
  {
    // The snapshot holds each document as escaped text inside an ap:document named by its name
    // attribute, so d becomes <x>7</x>.
    DocumentMap map = DocumentMapFactory.fromSnapshot("<ap:context xmlns:ap='http://namespace.raldevik.com/amf'>"
        + "<ap:document name='d'>&lt;x&gt;7&lt;/x&gt;</ap:document></ap:context>");
    assertEquals("7", eval(map, "string(!d/x)", null).asString());
  }

  @Test
  public void destinationsCreateTheMissingElements() throws Exception
  {
    NamespaceMap ns = new NamespaceMap();
    ns.add("a", "urn:a");
    DocumentMap map = DocumentMapFactory.create();
    map.add("doc", DocumentInstanceFactory.create("<r xmlns:a='urn:a'/>", false));
    // r has no a:x, so evaluating the destination creates a:x and enough a:y children to satisfy
    // index 2, and returns the second one.
    Element y2 = map.evaluate(XPathDestinationFactory.create("!doc/r/a:x/a:y[2]", ns));
    // A count of 2 shows that the first a:y was created along with the requested one.
    assertEquals("2", eval(map, "count(!doc/r/a:x/a:y)", ns).asString());
    // In replace mode a target that already exists is returned as the same element, not created
    // again.
    assertSame(y2, map.evaluate(XPathDestinationFactory.create("!doc/r/a:x/a:y[2]", ns, XPathDestinationFactory.MODE_REPLACE)));
    XPathDestination x = XPathDestinationFactory.create("!doc/r/a:x", ns, XPathDestinationFactory.MODE_APPEND);
    // In append mode the existing a:x, which is the parent of y2, is returned.
    assertSame(y2.getParentNode(), map.evaluate(x));
    assertEquals(XPathDestinationFactory.MODE_APPEND, x.getMode());
  }
}
