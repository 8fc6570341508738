/*
 * Holds the name, use, encodingStyle and namespace attributes of a SOAP fault element. Unlike
 * SOAPBody it reports nothing, so getUse returns null both when use is absent and when its value
 * is neither literal nor encoded.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;

import org.w3c.dom.Element;

public class SOAPFault {
  private SOAPPhase soapPhase;
  private String name;
  private SOAPBody.Use useAttr;
  private String encodingStyle;
  private String namespace;

  SOAPFault(WSDLReader reader, SOAPPhase phase, Element elm) {
    this.soapPhase = phase;
    name = XMLUtil.getTextAttr(elm, "name");
    encodingStyle = XMLUtil.getTextAttr(elm, "encodingStyle");
    namespace = XMLUtil.getTextAttr(elm, "namespace");
    useAttr = SOAPBody.Use.create(XMLUtil.getTextAttr(elm, "use"));
  }

  public String getName() {
    return name;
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
}
