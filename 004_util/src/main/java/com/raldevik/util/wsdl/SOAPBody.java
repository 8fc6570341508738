/*
 * Holds the attributes of a SOAP body element of one phase: parts, encodingStyle and namespace are
 * stored as read, while use is required and checked. An absent or unrecognized use is reported
 * through the reader and leaves getUse returning null, and the constructor still completes.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;

public class SOAPBody {
  private SOAPPhase soapPhase;
  private String parts;
  private SOAPBody.Use useAttr;
  private String encodingStyle;
  private String namespace;

  SOAPBody(WSDLReader reader, SOAPPhase phase, Element elm) {
    this.soapPhase = phase;
    parts = XMLUtil.getTextAttr(elm, "parts");
    encodingStyle = XMLUtil.getTextAttr(elm, "encodingStyle");
    namespace = XMLUtil.getTextAttr(elm, "namespace");
    useAttr = SOAPBody.Use.create(XMLUtil.getTextAttr(elm, "use"));
    // The operation and binding are fetched only here, so their names can appear in the
    // unknown-use error.
    if (useAttr == null) {
      SOAPOperation op = phase.getSOAPOperation();
      SOAPBinding soapBinding = phase.getSOAPBinding();
      Binding binding = soapBinding.getBinding();
      String useString = XMLUtil.getTextAttr(elm, "use");
      // An absent use gives req-attr-missing; a value such as LITERAL, which matches neither
      // constant, gives unknown-use.
      if (useString == null)
        reader.reportErrorWithID(ErrorList.ERROR, elm, null, "req-attr-missing", new Object[] {
            "use", elm.getNodeName() });
      else
        reader.reportErrorWithID(ErrorList.ERROR, elm, null, "unknown-use",
            new Object[] { XMLUtil.getTextAttr(elm, "use"), phase.type, op.getOverloadName(),
                binding.getName(), elm.getNodeName() });
    }
  }

  public String getParts() {
    return parts;
  }

  public SOAPBody.Use getUse() {
    return useAttr;
  }

  public String getEncodingStyle() {
    return encodingStyle;
  }

  public String getNamespace() {
    return namespace;
  }

  public static class Use {
    public static final Use LITERAL = new Use("literal");
    public static final Use ENCODED = new Use("encoded");

    private String name;

    private Use(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public String toString() {
      return name;
    }

    static Use create(String name) {
      // Case-sensitive: only literal and encoded match, and null or any other text returns null.
      if (LITERAL.getName().equals(name))
        return LITERAL;
      else if (ENCODED.getName().equals(name))
        return ENCODED;
      else
        return null;
    }
  }
}
