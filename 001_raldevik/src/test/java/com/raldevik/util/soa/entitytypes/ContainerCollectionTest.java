/*
 * Checks that a container written to XML with a list of imports reads back through
 * ContainerCollection.deserializeCollection, and that addContainer then loads each import through
 * a finder callback that turns a namespace and location into an InputSource. Catalog is the
 * concrete container class the deserializer builds. deserializer() maps the two schema types to
 * interfaces and implementation classes, and container() writes one container's XML with those
 * types. The tests share no state, since each one builds its own deserializer and collection.
 */
package com.raldevik.util.soa.entitytypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.entitytypes.impl.ContainerImpl;
import com.raldevik.util.soa.entitytypes.impl.ImportImpl;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.StandardDeserializer;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Containers with imports, loaded into a collection through a finder. */
public class ContainerCollectionTest
{
  /** A container type, as the classes generated for a schema of entities extend ContainerImpl. */
  public static class Catalog extends ContainerImpl
  {
    /**
     * container() builds its catalogs through this constructor, passing an empty HashMap as the
     * values map.
     */
    public Catalog(Map valuesMap)
    {
      super(valuesMap);
    }

    public Catalog()
    {
    }

    /**
     * The three serialize methods each pass this catalog to the matching generic Utilities method,
     * so the catalog has no element-writing code of its own.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagNS, String tagName)
        throws SerializationException
    {
      return Utilities.serializeFragment(this, parent, namespaces, tagNS, tagName);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagNS, String tagName,
        String tagPrefix) throws SerializationException
    {
      Utilities.serializeFragmentToString(this, creator, namespaces, tagNS, tagName, tagPrefix);
    }

    public void serializeFragmentToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces, String tagNS,
        String tagName, String tagPrefix) throws SerializationException, IOException
    {
      Utilities.serializeFragmentToFI(this, serializer, namespaces, tagNS, tagName, tagPrefix);
    }

    /**
     * Both clone overloads throw UnsupportedOperationException, and neither test here clones a
     * catalog.
     */
    public DataClass clone(Deserializer deser, Map values)
    {
      throw new UnsupportedOperationException();
    }

    public DataClass clone(Deserializer deser, Map values, int clonePersistent)
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Maps each schema type to its interface, then registers the class to instantiate for that
   * interface: Catalog for containers and ImportImpl for imports.
   */
  private static StandardDeserializer deserializer()
  {
    Map types = new HashMap();
    types.put(IContainerImpl.s_schemaType, IContainerImpl.class);
    types.put(IImportImpl.s_schemaType, IImportImpl.class);
    StandardDeserializer deser = new StandardDeserializer(new HashMap(), new HashMap(), new HashMap(), types);
    deser.registerClass(IContainerImpl.class, Catalog.class);
    deser.registerClass(IImportImpl.class, ImportImpl.class);
    return deser;
  }

  /**
   * Builds a catalog whose target namespace is tns, with one import per extra argument, and
   * returns it serialised as element "catalog" in namespace urn:c.
   */
  private static String container(StandardDeserializer deser, String tns, String... imports) throws Exception
  {
    Catalog catalog = new Catalog(new HashMap());
    catalog.setTargetNamespace(tns);
    TypedList list = new TypedList(IImportImpl.class);
    for (String ns : imports)
    {
      IImportImpl imp = EntityTypesCreator.newImportImpl(deser);
      imp.setTargetNamespace(ns);
      // The location is the namespace without "urn:" plus ".xml", so "urn:b" gives "b.xml", which
      // is a key of the files map in the first test.
      imp.setLocation(ns.replace("urn:", "") + ".xml");
      list.add(imp);
    }
    catalog.setImports(list);
    XMLCreator out = new XMLCreator(false, false);
    Utilities.serializeToString(catalog, out, new NamespaceGenerator(), "urn:c", "catalog");
    return out.toString();
  }

  @Test
  public void aContainerAndItsImportsAreLoadedAndLookedUp() throws Exception
  {
    StandardDeserializer deser = deserializer();
    Map files = new HashMap();
    // a.xml imports urn:b and b.xml imports urn:a, so the two files import each other.
    files.put("a.xml", container(deser, "urn:a", "urn:b"));
    files.put("b.xml", container(deser, "urn:b", "urn:a"));
    // Only the top container is read here, and its import still carries the location "b.xml".
    Container top = ContainerCollection.deserializeCollection(new InputSource(new StringReader((String) files.get("a.xml"))), deser);
    assertEquals("urn:a", top.getTargetNamespace());
    assertEquals("b.xml", ((Import) top.getImports().get(0)).getLocation());

    ContainerCollection collection = new ContainerCollection();
    // The finder ignores the namespace and looks the location up in files; the first add returns
    // true and makes the urn:b container available.
    assertTrue(collection.addContainer(top, (ns, location) -> new InputSource(new StringReader((String) files.get(location))), deser));
    assertNotNull(collection.getContainer("urn:b"));
    // Adding a container that is already present returns false, here even with a null finder.
    assertFalse(collection.addContainer(top, null, deser));

    Entity entity = new Entity() {
      public String getEntityType() { return "thing"; }
      public void setParentContainer(Container parent) { }
      public Container getParentContainer() { return null; }
    };
    // An entity added to the urn:b container is found from top by its QName in urn:b, so lookup
    // reaches across the collection; urn:c is only the element namespace of the catalogs, so
    // nothing is found there.
    collection.getContainer("urn:b").addEntity(entity, "thing", "t1");
    assertSame(entity, top.getEntity("thing", new QName("urn:b", "t1")));
    assertNull(collection.getEntity("thing", new QName("urn:c", "t1")));
  }

  @Test
  public void anImportThatCannotBeReadIsAContainerException() throws Exception
  {
    StandardDeserializer deser = deserializer();
    Container top = ContainerCollection.deserializeCollection(new InputSource(new StringReader(container(deser, "urn:a", "urn:missing"))), deser);
    ContainerCollection collection = new ContainerCollection();
    try
    {
      // The finder returns the unparseable "<broken" for every import, so addContainer must throw
      // ContainerException.
      collection.addContainer(top, (ns, location) -> new InputSource(new StringReader("<broken")), deser);
      fail("bad import accepted");
    }
    catch (ContainerException e)
    {
      // After the failure the top container urn:a must not be left in the collection.
      assertNull(collection.getContainer("urn:a"));
    }
  }
}
