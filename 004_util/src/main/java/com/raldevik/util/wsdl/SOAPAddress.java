/*
 * Port extension for SOAP bindings that produces a soap:address element and a runtime identifier,
 * both built from the URL supplied by a URLProvider.
 */
package com.raldevik.util.wsdl;

public class SOAPAddress extends AddressExtension implements PortExtension {
  protected SOAPAddress() {
  }

  protected String getMultipleAddressError() {
    return "multiple-soapaddr";
  }

  /**
   * Rejects any binding extension that is not a SOAPBinding by throwing IllegalStateException.
   */
  protected void checkExtension(BindingExtension m_extension) {
    if (!(m_extension instanceof SOAPBinding)) {
      throw new IllegalStateException("A SOAPAddress can only be used with SOAPBinding.");
    }
  }

  public String getNS() {
    return m_extension.getBindingNS();
  }

  public String generateExtensionElements(PortExtensionInfoProvider info) throws ClassCastException {
    // info must be a URLProvider, or the cast throws ClassCastException as the signature declares;
    // the result is a self-closing soap:address element declaring the binding namespace, with the
    // URL as its location.
    URLProvider urlProvider = (URLProvider) info;
    return "<soap:address xmlns:soap=\"" + getNS() + "\" location=\"" + urlProvider.getURL()
        + "\"/>";
  }

  public String generateRuntimeIdentification(PortExtensionInfoProvider info)
      throws ClassCastException {
    URLProvider urlProvider = (URLProvider) info;
    return urlProvider.getURL();
  }
}
