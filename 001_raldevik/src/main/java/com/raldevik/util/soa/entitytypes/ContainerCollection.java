/*
 * Keeps containers keyed by target namespace and loads each new container's imports transitively.
 * A ContainerFinder locates each import's source and a Deserializer reads it. The public
 * addContainer gathers the container and its unknown imports into a temporary map. Only after the
 * whole walk succeeds does it set their parent and merge them, so a failing import leaves the
 * containers map unchanged. Lookup by QName resolves the namespace to a container, then asks that
 * container for the local name.
 */
package com.raldevik.util.soa.entitytypes;

import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContainerCollection
{

  /**
   * Maps a target namespace to its Container; it is written only by the public addContainer.
   */
  Map containers = new HashMap();


  public Entity getEntity(String type, QName id)
  {
    Container ctr = getContainer(id.getNamespace());
    // Returns null when no container holds the namespace.
    return ctr == null ? null : ctr.getEntity(type, id.getLocalname());
  }

  public Container getContainer(String targetNamespace)
  {
    return (Container)containers.get(targetNamespace);
  }

  public boolean addContainer(Container ctr, ContainerFinder finder, Deserializer deser) throws ContainerException
  {
    boolean added;
    Map toAdd = new HashMap();
    added = addContainer(ctr, finder, deser, toAdd);
    Iterator iter = toAdd.values().iterator();
    while(iter.hasNext())
    {
      Container theCtr = (Container)iter.next();
      theCtr.setParent(this);
    }
    // Merged only after the recursive walk completes, so an exception thrown during the walk adds
    // nothing.
    containers.putAll(toAdd);
    return added;
  }

  private boolean addContainer(Container ctr, ContainerFinder finder, Deserializer deser, Map map) throws ContainerException
  {
    String tns = ctr.getTargetNamespace();
    // Checking both maps ends import cycles. If A imports B and B imports A, the second visit to A
    // finds it already pending in map and returns false.
    if(containers.get(tns) == null && map.get(tns) == null)
    {
      map.put(ctr.getTargetNamespace(), ctr);
      Iterator iter = ctr.getImports().iterator();
      while(iter.hasNext())
      {
        Import impt = (Import)iter.next();
        String imptTns = impt.getTargetNamespace();
        InputSource src = finder.find(imptTns, impt.getLocation());
        // The import is fetched and parsed before the recursive call checks its namespace, so an
        // already-known namespace is still read and then dropped.
        Container impctr = readContainer(src, deser, impt);
        addContainer(impctr, finder, deser, map);
      }
      return true;
    }
    else
    {
      return false;
    }
  }

  public static Container deserializeCollection(InputSource src, Deserializer deser) throws SAXException, IOException, QName.UnknownNamespaceException  {
    DocumentInstance doc = null;
    doc = DocumentInstanceFactory.create(src, false);
    Element top = doc.getDOM().getDocumentElement();
    String typeAttr = top.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
    // The xsi:type value is resolved as a QName against the root element's namespace declarations.
    QName type = new QName(typeAttr, top);
    Class iface = deser.getInterfaceForSchemaType(type);
    Map valuesMap = new HashMap();
    Container ctr = (Container)deser.newInstance(iface, valuesMap);
    ctr.deserialize(deser, top, valuesMap);
    return ctr;
  }

  private Container readContainer(InputSource src, Deserializer deser, Import impt) throws ContainerException
  {
    try {
      Container ctr = deserializeCollection(src, deser);
      ctr.setParent(this);
      return ctr;
    }
    catch(Exception ex)
    {
      // Any failure in reading, including runtime exceptions, is wrapped with the import's
      // namespace and location.
      throw new ContainerException("Unable to deserialize container",ex, impt.getTargetNamespace(), impt.getLocation());
    }
  }
}
