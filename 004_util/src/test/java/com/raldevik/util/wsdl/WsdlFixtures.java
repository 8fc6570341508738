/*
 * Holds, as static strings, the WSDL and schema text that the WSDL tests read. wsdl() builds a
 * WSDL 1.1 document with an inline schema, one port type, SOAP 1.1, SOAP 1.2 and HTTP bindings,
 * and a service with one port per binding. The argument names the binding of port PH, so tests can
 * point it at the real "Http" binding or at a name no binding has. The inline schema imports TYPES
 * through the relative location types.xsd, so a caller must place TYPES under that name beside the
 * WSDL, or serve it at the matching URI.
 */
package com.raldevik.util.wsdl;

/** The WSDL documents the WSDL tests read. */
final class WsdlFixtures
{
  /**
   * The private constructor keeps this holder of constants from being instantiated.
   */
  private WsdlFixtures()
  {
  }

  /**
   * This value must match both the targetNamespace and the tns prefix used inside wsdl().
   */
  static final String TNS = "urn:quotes";

  /** A WSDL 1.1 document with an imported schema, SOAP 1.1, SOAP 1.2 and HTTP bindings and a service. */
  static String wsdl(String bindingOfThirdPort)
  {
    // The argument is inserted unescaped into the binding attribute of PH after "tns:", so it must
    // be a plain name without quotes or markup. P11's address is a urn: value and P12's is an http
    // URL.
    return "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:quotes' xmlns:xs='http://www.w3.org/2001/XMLSchema'"
        + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:soap12='http://schemas.xmlsoap.org/wsdl/soap12/'"
        + " xmlns:http='http://schemas.xmlsoap.org/wsdl/http/' xmlns:q='urn:quote-types' targetNamespace='urn:quotes' name='Quotes'>"
        + "<types><xs:schema targetNamespace='urn:quotes'><xs:import namespace='urn:quote-types' schemaLocation='types.xsd'/>"
        + "<xs:element name='getQuote' type='q:Request'/><xs:element name='quote' type='xs:double'/></xs:schema></types>"
        + "<message name='QuoteIn'><part name='body' element='tns:getQuote'/></message>"
        + "<message name='QuoteOut'><part name='body' element='tns:quote'/></message>"
        + "<portType name='QuotePort'><operation name='getQuote'><input message='tns:QuoteIn'/><output message='tns:QuoteOut'/></operation></portType>"
        + "<binding name='Soap11' type='tns:QuotePort'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
        + "<operation name='getQuote'><soap:operation soapAction='urn:getQuote'/><input><soap:body use='literal'/></input>"
        + "<output><soap:body use='literal'/></output></operation></binding>"
        + "<binding name='Soap12' type='tns:QuotePort'><soap12:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
        + "<operation name='getQuote'><soap12:operation soapAction='urn:getQuote'/><input><soap12:body use='literal'/></input>"
        + "<output><soap12:body use='literal'/></output></operation></binding>"
        + "<binding name='Http' type='tns:QuotePort'><http:binding verb='GET'/><operation name='getQuote'><http:operation location='/quote'/>"
        + "<input><http:urlEncoded/></input><output><mime:mimeXml xmlns:mime='http://schemas.xmlsoap.org/wsdl/mime/'/></output></operation></binding>"
        + "<service name='QuoteService'>"
        + "<port name='P11' binding='tns:Soap11'><soap:address location='urn:quotes:p11'/></port>"
        + "<port name='P12' binding='tns:Soap12'><soap12:address location='http://example.invalid/q12'/></port>"
        + "<port name='PH' binding='tns:" + bindingOfThirdPort + "'><http:address location='http://example.invalid/qh'/></port>"
        + "</service></definitions>";
  }

  /**
   * Request is defined in urn:quote-types, the namespace bound to the q prefix in wsdl(), where
   * the element getQuote is given this type.
   */
  static final String TYPES = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:quote-types'>"
      + "<xs:complexType name='Request'><xs:sequence><xs:element name='symbol' type='xs:string'/></xs:sequence></xs:complexType></xs:schema>";
}
