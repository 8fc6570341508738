package com.raldevik.util.xml;

import com.raldevik.util.StringUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM Error utilities. This class simplifies errors instigated by the 
 * absence of a node, element, attribute, etc. from a document.
 * It isolates all the knowledge of how to string-ify the error objects.
 * When a 'get' method is invoked to find a DOM node or the content of a DOM
 * node, and the object is not found, an error is added to the list.
 * <p>
 * The main pieces of information missing are:<br>
 *   attributes<br>
 *   child element objects<br>
 *   text content in elements<br>
 */
public final class DOMError 
{   
    /**
     * Every message key below is looked up in this shared text manager, so renaming a key means
     * changing its text resource too.
     */
    private static TextManager errors = Package.errors; 
	
   // Suppress default constructor, ensuring class is never constructed
   private DOMError()
   {
      // do nothing
   }
   
   /**
    * Builds an errs.reportError of the form: Missing text in element {0}
    */
   public static void missingText(
         Element element,
         ErrorList errs
         ) 
   {
      errs.reportError(
         ErrorList.ERROR,
         element,
         null,
         errors.getText("DOMError-errs-reportError"),
         new Object[]{ element.getNodeName() }
         );
   }
   
   /**
    * Build an errs.reportError of the form: Missing value in the
    * {0} attribute on the {1} element.
    */
   public static void emptyAttr(
         Element element,
         String name, // like "name" or "xmlns:xsi" for writing into the error
         ErrorList errs
         ) 
   {
      errs.reportError(
         ErrorList.ERROR,
         element,
         null,
         errors.getText("DOMError-errs-reportError2"),
         new Object[]{ name, element.getNodeName() }
         );
   }
   
   /*
     * Build an errs.reportError of the form: Missing value in the
     * {0} attribute (in the {1} namespace) on the {2} element.
     */
    public static void emptyAttr(
          Element element,
          String namespaceURI,
          String name, // like "name" for writing into the error
          ErrorList errs
          )
   {
      // Only this overload checks for a null element. The others call element.getNodeName() and so
      // throw NullPointerException on null.
      if ( element == null )
      {
    	 throw new IllegalArgumentException(errors.getText("DOMError-Illegal-Exception"));      
      }
      
      // A null namespace falls back to the unqualified message, so callers may pass null for
      // attributes that have no namespace.
      if ( namespaceURI == null )
      {
         emptyAttr(element, name, errs);
      }
      else
      {
         // The placeholders are filled in order: attribute name, namespace, element name.
         errs.reportError(
               ErrorList.ERROR,
               element,
               null,
               "Missing value in the {0} attribute (in the {1} namespace) on the {2} element.",
               new Object[]{ name, namespaceURI, element.getNodeName() }
               );
      }
   }
   
   /**
    * Builds an errs.reportError for an attribute missing from the element.
    */
   public static void missingAttr(
         Element element,
         String name, // like "name" for writing into the error
         ErrorList errs
         )
   {
      errs.reportError(
         ErrorList.ERROR,
         element,
         null,
         errors.getText("DOMError-errs-reportError3"),
         new Object[]{ name, element.getNodeName() }
         );
   }
       
   /**
    * Builds an errs.reportError for an attribute (in the given namespace)
    * missing from the element.
    */
   public static void missingAttr(
         Element element,
         String namespaceURI,
         String name, // like "name" for writing into the error
         ErrorList errs
         )
   {
      if ( namespaceURI == null )
      {
         missingAttr(element, name, errs);
      }
      else
      {
         // The arguments are attribute name, namespace, element name, and the message text must
         // use {0}..{2} in that order.
         errs.reportError(
            ErrorList.ERROR,
            element,
            null,
            errors.getText("DOMError-errs-reportError4"),
            new Object[]{ name, namespaceURI, element.getNodeName() }
            );
      }
   }
   
   /**
    * Builds an errs.reportError of the form: Missing {0} element in the
    * supplied element.
    */
   public static void missingChild(
         Element element, // build errors here
         String name, // like "name" for writing into the error
         ErrorList errs
         )
   {
      errs.reportError(
         ErrorList.ERROR,
         element,
         null,
         errors.getText("DOMError-errs-reportError5"),
         new Object[]{ name, element.getNodeName() }
         );
   }
   
   /**
    * Builds an errs.reportError for a child element (in the given namespace)
    * missing from the supplied element.
    */
   public static void missingChild(
         Element element, // build errors here
         String namespaceURI,
         String name, // like "name" for writing into the error
         ErrorList errs
         )
   { 
      if ( namespaceURI == null )
      {
         missingChild(element, name, errs);
      }
      else
      {
         // The arguments are child name, namespace, parent element name.
         errs.reportError(
            ErrorList.ERROR,
            element,
            null,
            errors.getText("DOMError-errs-reportError4"),
            new Object[]{ name, namespaceURI, element.getNodeName() }
            );
      }
   }
   
   public static void duplicateElement(
         Element element,
         ErrorList errs

        )
   {
     // The element must be attached to a parent. A detached element has a null parent, and
     // getNodeName() would then throw.
     Node parent = element.getParentNode();
     errs.reportError(
         ErrorList.ERROR, 
         element,
         null,
         "Duplicate {0} element inside element {1}",
         new Object[]{element.getNodeName(), parent.getNodeName()}
         );
   }
   
   public static void unrecognizedElement(
         Element element,
         ErrorList errs
         )
   {
     Node parent = element.getParentNode();
     errs.reportError(
         ErrorList.ERROR,
         element,
         null,
         errors.getText("DOMError-errs-reportError6"),
         new Object[]{element.getNodeName(), parent.getNodeName()}
         );
   }
   
   public static void unexpectedElement(
         Element element,
         String name, // like "name" for writing into the error
         ErrorList errs
         )
   {
     errs.reportError(
         ErrorList.ERROR,
         element,
         null,
         errors.getText("DOMError-errs-reportError7"),
         new Object[]{element.getNodeName(), name}
         );
   }
   
   public static void unexpectedElement(
         Element element,
         String namespaceURI,
         String name, // like "name" for writing into the error
         ErrorList errs
         )
   {
      if ( namespaceURI == null )
      {
         unexpectedElement(element, name, errs);
      }
      else
      {
         // Unlike the other namespaced messages, the order here is element name, expected name,
         // namespace.
         errs.reportError(
               ErrorList.ERROR,
               element,
               null,
         errors.getText("DOMError-errs-reportError8"),
         new Object[]{element.getNodeName(), name, namespaceURI}
         );
      }
   }
   
   /**
    * Gets an attribute value. It will return a valid value or null. If no
    * value is returned, an appropriate error is added to the errs argument.
    */
   public static String getAttr(
         Element element, // look in this element
         String namespaceURI, // namespace in which to find the attribute, or null
         String name, // the name of the attribute we're looking for
         ErrorList errs
         )
   {
      // The null default is what tells an absent attribute apart from one present with an empty
      // value.
      String value = DOM.getAttr(element, namespaceURI, name, null);
      if ( value == null )
      {
         missingAttr(element, namespaceURI, name, errs);
      }
      else if ( value.equals("") )
      {
         // An empty value is reported as an error but is still returned as "", so callers see an
         // error and a non-null value.
         emptyAttr(element, namespaceURI, name, errs);
      }
      return value;
   }
   
   /**
    * Gets an attribute value as a Boolean. If no value is found, an
    * appropriate error is added to the errs argument.
    */
   public static Boolean getBooleanAttr(
          Element element, 
          String namespaceURI, 
          String name,
          ErrorList errs
          )
    {
       // A missing or empty attribute has already been reported before conversion, and the
       // possibly null value is passed on as is.
       String value = getAttr(element, namespaceURI, name, errs);
       return StringUtil.toBooleanObject(value);
    }
   
   /**
    * Gets a child.
    */
   public static Node getChild(
         Node node, 
         String namespaceURI, 
         String name, 
         ErrorList errs
         )
    {
        // Look for the child.
        Node rc = DOM.getChild(node, namespaceURI, name);
        
        // If not found, build an appropriate error message.
        if ( rc == null )
            missingChild((Element)node, namespaceURI, name, errs);
        
        // The node is cast to Element only when the child is missing, so a non-Element node fails
        // there with ClassCastException.
        return rc;
    }
   
   /**
    * Gets the text contained within an element. If no
    * value is returned, an appropriate error is added to the errs argument.
    */
   public static String getText(
         Node node,
         ErrorList errs
         )
    {
        // Look for internal text.
        String s = DOM.getText(node);
        
        // If not found, build an appropriate error message.
        if ( s == null )
            missingText((Element)node, errs);
        
        // Only a null result is reported. Text that is present but empty is returned without an
        // error, and a missing text on a non-Element node throws ClassCastException.
        return s;
    }
   
   /**
    * Like DOM.getChildElement but generates an error when the child does not
    * exist.
    */
   public static Element getChildElement(
         Element parent,
         String namespaceURI,
         String localName,
         ErrorList errs
         )
    {
        // Get the first child element satisfying the requested namespace.
        Element child = DOM.getFirstChildElement(parent, namespaceURI);
        
        // Iterate through remaining elements looking for the match.
        while ( (child != null) && (!child.getLocalName().equals(localName)))
            child = DOM.getNextElement(child, namespaceURI);

        // If not found, build an appropriate error message.
        if ( child == null )
            missingChild(parent, namespaceURI, localName, errs);
        
        // Children must carry a local name, as namespace-aware DOM nodes do; a null local name
        // fails in the loop above. Only the first match is returned.
        return child;
    }
}
