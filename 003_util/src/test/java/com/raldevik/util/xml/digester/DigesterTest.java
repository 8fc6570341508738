/*
 * Checks StandardDigester: rules map a parent name and a child element name either to a class to
 * instantiate or to a factory for strings or QNames, and digest starts at the document. Item reads
 * its required name and digests its children, which shows nested rules and errors collected in the
 * error list.
 */
package com.raldevik.util.xml.digester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import java.util.List;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DigesterTest
{
  /** A configurable target: its name attribute is required, its children are digested. */
  public static class Item implements DigesterConfigurable
  {
    String name;
    List children;

    public void configure(Digester dig, Node n)
    {
      name = dig.getRequiredAttr((Element) n, null, "name", "item name");
      children = dig.digestChildrenOf(n, null);
    }
  }

  private static StandardDigester digester()
  {
    StandardDigester dig = new StandardDigester();
    // The #document parent matches the root element, which becomes an Item configured through
    // configure.
    dig.addRule("#document", "item", Item.class.getName());
    // label text becomes a String with surrounding spaces removed; type text becomes a QName
    // resolved with the element's prefixes.
    dig.addRule("item", "label", new StringFactory("label"));
    dig.addRule("item", "type", new QNameFactory("type"));
    return dig;
  }

  @Test
  public void rulesMapElementsToObjectsStringsAndQNames() throws Exception
  {
    StandardDigester dig = digester();
    Item item = (Item) dig.digest(DocumentInstanceFactory.create(
        "<item name='i1' xmlns:t='urn:t'><label> first </label><type>t:kind</type><item name='i2'/></item>", false).getDOM().getDocumentElement());
    assertFalse(dig.getErrorList().toString(), dig.hasErrors());
    assertEquals("i1", item.name);
    assertEquals("first", item.children.get(0));
    assertEquals(new QName("urn:t", "kind"), item.children.get(1));
    // A '#' parent is a wildcard: the rule applies under any parent.
    assertEquals("i2", ((Item) item.children.get(2)).name);
  }

  @Test
  public void problemsLandInTheErrorList() throws Exception
  {
    StandardDigester dig = digester();
    Item item = (Item) dig.digest(DocumentInstanceFactory.create(
        "<item><label>x</label><other/></item>", false).getDOM().getDocumentElement());
    // The missing name leaves name null and the other element, which has no rule, is left out of
    // the children, giving two errors in all.
    assertEquals(null, item.name);
    assertEquals(1, item.children.size());
    assertTrue(dig.hasErrors());
    assertEquals(2, dig.getErrorList().getErrorCount());
  }
}
