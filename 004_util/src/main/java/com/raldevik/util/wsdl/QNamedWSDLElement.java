/*
 * Base for WSDL elements identified by a qualified name. The reading constructor pairs the
 * reader's target namespace with the element's name attribute, while the other constructor takes a
 * ready name. compareTo orders elements by that name, which lets them sit in sorted collections.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.ResolvableElement;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.QName;

import org.w3c.dom.Element;

public abstract class QNamedWSDLElement implements Comparable, ResolvableElement
{
  //============================================================================================
  // ctor
  //============================================================================================
  protected QNamedWSDLElement(WSDLReader rdr, Element elm)
  {
    // The namespace comes from the reader at construction time, not from the element, so the name
    // takes whatever target namespace the reader reports while this element is read.
    String localName = XMLUtil.getTextAttr(elm, "name");
    name = new QName(rdr.getTargetNamespace(), localName);
  }

  protected QNamedWSDLElement(QName name)
  {
    this.name = name;
  }

  //============================================================================================
  // accessors
  //============================================================================================
  public QName getName() { return name; }
  public String getNamespace() { return name.getNamespace(); }
  public String getLocalname() { return name.getLocalname(); }

  //============================================================================================
  // Comparable interface implementation
  //============================================================================================
	public int compareTo(Object object)
	{
		// An argument of another type throws ClassCastException; the ordering itself is QName's
		// compareTo.
		QNamedWSDLElement q = (QNamedWSDLElement) object;

		return getName().compareTo(q.getName());
	} // compareTo

  //============================================================================================
  // data
  //============================================================================================
  protected QName name;
}
