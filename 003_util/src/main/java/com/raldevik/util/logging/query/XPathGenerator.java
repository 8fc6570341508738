/*
 * Turns a DOM tree of filter elements into an XPath 1.0 expression string. getXPath hands one
 * StringBuffer to the recursive process, which looks up each element's namespace-qualified name to
 * get an integer code and appends that node's text. Operators and function calls recurse into
 * their element children through the two sibling helpers, which skip text and comment nodes. The
 * name-to-code map is filled once in the static initializer and only read after that.
 */
package com.raldevik.util.logging.query;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an XPath expression from a filter element tree.
 */
public final class XPathGenerator {

   private XPathGenerator() {}

   private static TextManager errors = Package.errors;
   /**
    * Keys are QName objects built from namespace URI and local name, and process looks them up
    * with a freshly built QName, so lookups rely on QName's equals and hashCode.
    */
   private static Map nodeMap = new HashMap();

   private static final int CODE_AND              = 1;
   private static final int CODE_CONST            = 2;
   private static final int CODE_EQUALS           = 3;
   private static final int CODE_FUNCTION_CALL    = 4;
   private static final int CODE_GREATER_THAN     = 5;
   private static final int CODE_GREATER_OR_EQUALS= 6;
   private static final int CODE_LESS_THAN        = 7;
   private static final int CODE_LESS_OR_EQUALS   = 8;
   private static final int CODE_OR               = 9;
   private static final int CODE_PROPERTY         = 10;

   static {
      QName[] elementNames =
      {
         new QName("http://namespace.raldevik.com/amf", "and"),
         new QName("http://namespace.raldevik.com/amf", "const"),
         new QName("http://namespace.raldevik.com/amf", "equals"),
         new QName("http://namespace.raldevik.com/amf", "functionCall"),
         new QName("http://namespace.raldevik.com/amf", "greaterThan"),
         new QName("http://namespace.raldevik.com/amf", "greaterOrEquals"),
         new QName("http://namespace.raldevik.com/amf", "lessThan"),
         new QName("http://namespace.raldevik.com/amf", "lessOrEquals"),
         new QName("http://namespace.raldevik.com/amf", "or"),
         new QName("http://namespace.raldevik.com/amf", "property")
      };

      Integer[] codes =
      {
         new Integer(CODE_AND),
         new Integer(CODE_CONST),
         new Integer(CODE_EQUALS),
         new Integer(CODE_FUNCTION_CALL),
         new Integer(CODE_GREATER_THAN),
         new Integer(CODE_GREATER_OR_EQUALS),
         new Integer(CODE_LESS_THAN),
         new Integer(CODE_LESS_OR_EQUALS),
         new Integer(CODE_OR),
         new Integer(CODE_PROPERTY)
      };

      // The two arrays are paired by index, so a new element name needs its code at the same
      // position in both arrays and a matching case in process.
      for (int i = 0; i < elementNames.length; i++) {
         nodeMap.put(elementNames[i], codes[i]);
      }
   }

   public static String getXPath(Element elm) {
      StringBuffer sb = new StringBuffer();
      process(elm, sb);
      return sb.toString();
   }

   private static void process(Element elm, StringBuffer buffer) {
      QName name = new QName(elm.getNamespaceURI(), elm.getLocalName());
      // Any element whose name or namespace is not in the map gets null here and is rejected, so
      // it never reaches the switch.
      Integer codeHolder = (Integer) nodeMap.get(name);
      if (codeHolder == null) {
         throw new IllegalArgumentException(
            errors.getText("XPathGenerator-Illegal-Exception", new Object [] {name}));
      }
      int code = codeHolder.intValue();
      switch (code) {
         case CODE_AND :
            binary(elm, buffer, "and");
            break;
         case CODE_CONST :
            {
            // DOM getAttribute returns an empty string for a missing attribute, so a const with no
            // type falls through to the exception branch.
            String type = elm.getAttribute("type");
            String value = elm.getAttribute("value");
            if ("integer".equals(type)) {
               buffer.append(value);
            } else if ("string".equals(type)) {
               buffer.append(makeXPathString(value));
            } else if ("boolean".equals(type)) {
               // A boolean const becomes a call such as true() or false(), because XPath 1.0 has
               // no boolean literals.
               buffer.append(value).append("()");
            } else {
               throw new IllegalArgumentException(
                  errors.getText("XPathGenerator-Illegal-Exception2", new Object [] {type}));
            }
            }
            break;
         case CODE_EQUALS :
            binary(elm, buffer, "=");
            break;
         case CODE_FUNCTION_CALL :
            // Arguments are the element children in document order, joined by commas with no
            // spaces; a functionCall named contains with a property x and a string const a yields
            // contains($x,"a").
            buffer.append(elm.getAttribute("name")).append('(');
            Element arg = getFirstElementChild(elm);
            if (arg != null) {
               process(arg, buffer);
               for (arg = getNextElementSibling(arg); arg != null;
                  arg = getNextElementSibling(arg))
               {
                  buffer.append(',');
                  process(arg, buffer);
               }
            }
            buffer.append(')');
            break;
         case CODE_GREATER_THAN :
            binary(elm, buffer, ">");
            break;
         case CODE_GREATER_OR_EQUALS :
            binary(elm, buffer, ">=");
            break;
         case CODE_LESS_THAN :
            binary(elm, buffer, "<");
            break;
         case CODE_LESS_OR_EQUALS :
            binary(elm, buffer, "<=");
            break;
         case CODE_OR :
            binary(elm, buffer, "or");
            break;
         case CODE_PROPERTY :
            // A property becomes an XPath variable reference, so name="level" yields $level.
            buffer.append('$').append(elm.getAttribute("name"));
            break;
         default :
            break;
      }
   }

   private static void binary(Element elm, StringBuffer buffer, String op) {
      // With no element child, left is null, getNextElementSibling returns null, and the
      // missing-operand exception follows. Children after the second are ignored. Each operation
      // is parenthesised, so equals over property a and integer 5 yields ($a = 5).
      Element left = getFirstElementChild(elm);
      Element right = getNextElementSibling(left);
      if (right == null) {
         throw new IllegalArgumentException(
            errors.getText("XPathGenerator-Illegal-Exception3", new Object [] {op}));
      }
      buffer.append("(");
      process(left, buffer);
      buffer.append(" ").append(op).append(" ");
      process(right, buffer);
      buffer.append(")");
   }

   /**
    * Returns null when elm is null or has no element child; binary relies on this to detect
    * missing operands.
    */
   static Element getFirstElementChild(Element elm) {
      if (elm == null) {
         return null;
      }
      Node node = elm.getFirstChild();
      while ((node != null) && !(node instanceof Element)) {
         node = node.getNextSibling();
      }
      return (Element) node;
   }

   static Element getNextElementSibling(Element elm) {
      if (elm == null) {
         return null;
      }
      Node node = elm.getNextSibling();
      while ((node != null) && !(node instanceof Element)) {
         node = node.getNextSibling();
      }
      return (Element) node;
   }

   // return a string in XPath 1.0 format
   private static String makeXPathString(String value) {
      // XPath 1.0 string literals have no escapes, so double quotes are used unless the value
      // contains one, then apostrophes. When both appear, the value is split on apostrophes and
      // rebuilt with concat. For a'b"c, the first pass appends 'a',"'" and moves past the
      // apostrophe. The second finds no apostrophe, appends 'b"c' and breaks, giving
      // concat('a',"'",'b"c'). A trailing apostrophe leaves startIndex equal to length, which adds
      // a final empty '' argument.
      if (value.indexOf(QUOTE) < 0) {
         return QUOTE + value + QUOTE;
      }
      if (value.indexOf(APOS) < 0) {
         return APOS + value + APOS;
      }
      StringBuffer buffer = new StringBuffer("concat(");
      boolean first = true;
      int length = value.length();
      for (int startIndex = 0; startIndex <= length; ) {
         if (!first) {
            buffer.append(',');
         }
         int endIndex = value.indexOf(APOS, startIndex);
         if (endIndex < 0) {
            buffer.append(APOS).append(value.substring(startIndex)).append(APOS);
            break;
         }
         buffer.append(APOS).append(value.substring(startIndex, endIndex)).append(APOS);
         buffer.append(",\"" + APOS + "\"");
         startIndex = endIndex + 1;
         first = false;
      }
      buffer.append(")");
      return buffer.toString();
   }

   private static final char QUOTE = '"';
   private static final char APOS = '\'';

}
