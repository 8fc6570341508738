package com.raldevik.util.xml;

import com.raldevik.util.xmlaccess.NamespaceMap;

import org.w3c.dom.Node;

/**
 * A container for well-known namespace prefixes and URIs.
 */
public class Namespace extends NamespaceMap
{
    //------------------------------------------------------------------------------------------------------
    // Raldevik:
    //------------------------------------------------------------------------------------------------------

    public static final String RALDEVIK_ROOT = "http://namespace.raldevik.com";

    public static final String RALDEVIK_AGENT_SOAP_ACTOR = RALDEVIK_ROOT + "/actor/agent";
    
    /** The default prefix for our namespace */
    public static final String AP_PREFIX = "ap";
    /**
     * Has no version segment, so it is a leading part of AP_V1. A prefix test against AP matches
     * both, while an equality test matches only this value.
     */
    public static final String AP = RALDEVIK_ROOT + "/amf"; // without the version, for code that should work with any version
    /**
     * The versioned form, AP with "/1/0" appended.
     */
    public static final String AP_V1 = RALDEVIK_ROOT + "/amf/1/0"; // xmlns:ap
    
    public static final String AP_WSDL_EXT_PREFIX = "apWsdlExt";
    /**
     * Pairs with AP_WSDL_EXT_PREFIX. The two constants are independent, so a rename must change
     * both.
     */
    public static final String AP_WSDL_EXTENSIONS = RALDEVIK_ROOT + "/wsdlExtensions"; // xmlns:apWsdlExt
    
    // prefixed attribute
    public static final String AP_CLASSIFICATION_ATTRIBUTE = "classification";
    // prefixed attribute <genre>RaldeVikMessagingAgent_v1_0</genre>
    public static final String AP_GENRE_ATTRIBUTE = "genre";
    // prefixed attribute
    public static final String AP_PROBE_ATTRIBUTE = "probeName";
    // prefixed element <xs:element ap:sourceFragment="fragment_1" name="root" type="root"/>
    public static final String AP_FRAGLIST_ELEMENT = "fragmentList";
    /**
     * These are bare local names with no colon. Any prefix or namespace is supplied where they are
     * used.
     */
    public static final String AP_FRAGMENT_ELEMENT = "fragment";
    public static final String AP_FRAGMENT_NAME_ATTRIBUTE = "name";
    public static final String AP_SOURCE_FRAGMENT_ATTRIBUTE = "sourceFragment";
    public static final String AP_FRAGMENT_FINGERPRINT_ATTRIBUTE = "fingerprint";
    
    // raldevik prefixed attribute on elements in fragment files, tells where the elements comes from
    public static final String AP_UNIQUIFY_ATTRIBUTE = "corrHelper"; // present on an element means we may have to uniquify it for correlation purposes
    public static final String AP_COPYFROM_ATTRIBUTE = "copiedFrom"; // present on an element means this is really a copy of the element in the file whose name is the value
    
    public static final String AP_ISROUTER_ATTRIBUTE = "isRouter";
    public static final String AP_ISTARGET_ATTRIBUTE = "isTarget";
    
    //------------------------------------------------------------------------------------------------------
    // raldevik elements used in [agent]ServerConfiguration.xml
    //------------------------------------------------------------------------------------------------------
    public static final String AP_USER_ATTRIBUTES_ELEMENT = "userDefinedAttributes";
    /**
     * "name" also appears in AP_FRAGMENT_NAME_ATTRIBUTE; only the enclosing element tells the two
     * uses apart.
     */
    public static final String AP_ATTRIBUTE_ELEMENT = "attribute";
    public static final String AP_ATTRIBUTE_NAME_ATTRIBUTE = "name";
    public static final String AP_ATTRIBUTE_VALUE_ATTRIBUTE = "value";
    
    //------------------------------------------------------------------------------------------------------
    // Raldevik WS-Policy
    //------------------------------------------------------------------------------------------------------
    
    public static final String WS_POLICY_PREFIX = "wsp";
    /**
     * The 2004/09 WS-Policy namespace; a document using another WS-Policy namespace will not match
     * it.
     */
    public static final String WS_POLICY = "http://schemas.xmlsoap.org/ws/2004/09/policy";

    /**
     * "app" is distinct from AP_PREFIX "ap"; the two name different URIs.
     */
    public static final String AP_POLICY_PREFIX = "app";
    /**
     * Policy namespace under RALDEVIK_ROOT, separate from the WS_POLICY standard namespace.
     */
    public static final String AP_POLICY = RALDEVIK_ROOT + "/policy";
    
    public static final String AP_CLIENT_AGENT_PREFIX = "ca"; // client agent NS
    /**
     * Built on a different host than RALDEVIK_ROOT, so changing RALDEVIK_ROOT does not move
     * this namespace.
     */
    public static final String AP_CLIENT_AGENT = "http://schemas.raldevik.com/clientagent/configuration";
    
    //------------------------------------------------------------------------------------------------------
    // Soap:
    //------------------------------------------------------------------------------------------------------
    /**
     * The soap prefix
     */
    public static final String SOAP_PREFIX = "soap";

    /**
     * The soap URI, for WSDL 1.1 soap bindings/address.
     */
    public static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

    /**
     * The soap 1.2 prefix
     */
    public static final String SOAP_12_PREFIX = "soap12";

    /**
     * The soap 1.2 URI, for WSDL 1.1 soap bindings/address.
     */
    public static final String SOAP_12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

    /**
     * The soap envelope namespace prefix
     */
    public static final String SOAP_11_ENV_PREFIX = "soapenv";

    /**
     * The soap envelope namespace URI, for SOAP messages.
     */
    public static final String SOAP_11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * The soap 11 encoding namespace prefix
     */
    public static final String SOAP_11_ENC_PREFIX = "soapenc";

    /**
     * The soap 11 encoding namespace URI, for SOAP messages.
     */
    public static final String SOAP_11_ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    /**
     * The soap 12 envelope namespace prefix
     */
    public static final String SOAP_12_ENV_PREFIX = "soap12env";

    /**
     * The soap 12 envelope namespace URI, for SOAP 1.2 messages.
     */
    public static final String SOAP_12_ENV = "http://www.w3.org/2003/05/soap-envelope";

    /**
     * The soap 12 encoding namespace prefix
     */
    public static final String SOAP_12_ENC_PREFIX = "soap12enc";

    /**
     * The soap 12 encoding namespace URI, for SOAP 1.2 messages.
     */
    public static final String SOAP_12_ENC = "http://www.w3.org/2003/05/soap-encoding";

    /**
     * The soap rpc namespace prefix
     */
    public static final String SOAP_12_RPC_PREFIX = "soap12rpc";

    /**
     * The soap 12 rpc namespace URI, for for SOAP 1.2.
     */
    public static final String SOAP_12_RPC = "http://www.w3.org/2003/05/soap-rpc";

    //
    //  Obsolete prefixes
    //

    /** Obsolete prefix for the SOAP envelope namespace. */
    public static final String SOAP_ENV_obsolete_PREFIX = "soapenv";

    /** Obsolte namespace for SOAP messages. */
    public static final String SOAP_ENV_obsolete = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * The soap encoding namespace prefix.
     */
    public static final String SOAP_ENC_PREFIX = "soapenc";

    /**
     * The soap encoding namespace, for SOAP messages.
     */
    public static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    //------------------------------------------------------------------------------------------------------
    // Wsdl 1.1
    //------------------------------------------------------------------------------------------------------
    public static final String WSDL_PREFIX = "wsdl";
    /**
     * SOAP and SOAP_12 both start with this string. A startsWith check against WSDL would
     * therefore also match the SOAP binding namespaces.
     */
    public static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

    //------------------------------------------------------------------------------------------------------
    // Xml-Namespace & Xml-Schema related:
    //------------------------------------------------------------------------------------------------------

    /** XML prefix */
    public static final String XML_PREFIX = "xml";

    /** XML */
    public static final String XML = "http://www.w3.org/XML/1998/namespace";

    /** Namespace prefix prefix */
    public static final String XMLNS_PREFIX = "xmlns";

    /** Namespace prefix */
    public static final String XMLNS = "http://www.w3.org/2000/xmlns/";
    
    /** The XML Schema prefix */
    public static final String XSD_PREFIX = "xsd";

    /** The XML Schema namespace */
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The XML Schema instance prefix */
    public static final String XSI_PREFIX = "xsi";

    /** The XML Schema instance namespace */
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The XML Schema prefix for the old (1999) xsd namespace */
    public static final String XSD99_PREFIX = "xsd99";

    /** The XML Schema namespace */
    public static final String XSD99 = "http://www.w3.org/1999/XMLSchema";

    /** The XML Schema prefix for the old (1999) xsi namespace */
    public static final String XSI99_PREFIX = "xsi99";

    /** The XML Schema instance namespace */
    public static final String XSI99 = "http://www.w3.org/1999/XMLSchema-instance";

    /** The XSLT prefix */
    public static final String XSLT_PREFIX = "xslt";

    /** The XSLT namespace */
    public static final String XSLT = "http://www.w3.org/1999/XSL/Transform";


    //------------------------------------------------------------------------------------------------------
    // Misc:
    //------------------------------------------------------------------------------------------------------
    
    /** Signature support: Digital Signature namespace prefix */
    public static final String DS_PREFIX = "ds";

    /** The Digital Signature namespace */
    public static final String DS = "http://www.w3.org/2000/09/xmldsig#";

    /** WS-Encryption, for XML encryption */
    public static final String XENC_PREFIX = "xenc";
    /**
     * The trailing '#' is part of the URI, as in DS; namespace comparison is exact, character for
     * character.
     */
    public static final String XENC = "http://www.w3.org/2001/04/xmlenc#";

    //------------------------------------------------------------------------------------------------------
    // WS Management
    //------------------------------------------------------------------------------------------------------

    /** WS-Management tid namespace prefix */
    public static final String WSM_TID_PREFIX = "tid";
    public static final String WSM_TID = "http://momV3.microsoft.com/wsm/tid";

    /**
     * WSS-Security 1.1 version WSSE prefix
     */
    public static final String WSSE11_PREFIX = "wsse11";

    /** WS-S namespace, WSS Security Secure Extension, with 1.1 version */
    public static final String WSSE11 = "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd";

    /**
     * WSS-Security namespace old prefix.
     */
    public static final String WSS_PREFIX_2004 = "wss2004";
    /**
     * Same string as WSSE. A lookup by URI cannot tell the two apart, and a map keyed by URI keeps
     * only one of "wss2004" and "wsse".
     */
    public static final String WSS_2004 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /** WS-S namespace, WSS Security Secure Extension */
    public static final String WSSE_PREFIX = "wsse";
    /**
     * WS-S namespace, WSS Security Secure Extension, 1.0 version.
     */
    public static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /**
     * old WS-S namespace prefix, wsuId.
     */
    public static final String WSU_PREFIX_2004 = "wsu2004";
    /**
     * Same string as WSU, so the same single-prefix rule applies to "wsu2004" and "wsu".
     */
    public static final String WSU_2004 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    /** WS-S namespace prefix, wsuId */
    public static final String WSU_PREFIX = "wsu";
    /** WS-S namespace, wsuId */
    public static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    //------------------------------------------------------------------------------------------------------
    // Ws Metadata exchange spec
    //------------------------------------------------------------------------------------------------------

    /** WS-Metadata exchange prefix */
    public static final String WSX_PREFIX = "wsx";
    /**
     * WS-Metadata exchange spec namespace.
     */
    public static final String WSX = "http://schemas.xmlsoap.org/ws/2004/09/mex";

    //------------------------------------------------------------------------------------------------------
    // WS-Addressing
    //------------------------------------------------------------------------------------------------------

    /** ws-a 2004 ns prefix */
    public static final String WSA_PREFIX = "wsa";

    /** ws-a 2004 ns uri */
    public static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    /** ws-a 2005 ns prefix */
    public static final String WSA10_PREFIX = "wsa10";

    /** ws-a 2005 ns uri */
    public static final String WSA10 = "http://www.w3.org/2005/08/addressing";

    //------------------------------------------------------------------------------------------------------
    // Other stuff:
    //------------------------------------------------------------------------------------------------------
    public static final String DEFAULT_WSREGS_NS = "urn:com.raldevik.amf.configurations.webServiceRegistration";

    //------------------------------------------------------------------------------------------------------
    // J2EE:
    //------------------------------------------------------------------------------------------------------
    /** J2EE prefix */
    public static final String J2EE_PREFIX = "j2ee";

    /** J2EE redefined namespace for ejb-jar.xml, application-client.xml, and web.xml files */
    public static final String J2EE = "http://java.sun.com/xml/ns/j2ee";

    /** J2EE 1.5 prefix */
    public static final String J2EE_15_PREFIX = "javaee";

    /**
     * J2EE 1.5 namespace for ejb-jar.xml, application-client.xml, and web.xml files 
     */
    public static final String J2EE_15 = "http://java.sun.com/xml/ns/javaee";

    //------------------------------------------------------------------------------------------------------
    // WADL:
    //------------------------------------------------------------------------------------------------------
    /** Prefix to associate with the WADL spec namespace. */
    public static final String WADL_PREFIX = "wadl";

    /** The WADL spec namespace. */
    public static final String WADL = "http://research.sun.com/wadl/2006/10";

    //------------------------------------------------------------------------------------------------------
    // CDO related:
    //------------------------------------------------------------------------------------------------------
    /** Prefix to associate with the Raldevik CDO spec namespace. */
    public static final String CDO_PREFIX = "cdo";

    /** The CDO spec namespace. */
    public static final String CDO = "http://schemas.raldevik.com/cdo";
    
    
    /**
     * Registers the default prefixes below through addNamespace. Any override of addNamespace in a
     * subclass runs here, before that subclass's own fields are initialised.
     */
    public Namespace()
    {
    	// Maps "ap" to the unversioned AP, not to AP_V1. Lookups through this map therefore see no
    	// version segment.
    	addNamespace("ap", AP);
        // "soap" is the WSDL 1.1 binding namespace, not the message envelope; envelopes use
        // "soapenv".
        addNamespace("soap", SOAP );
        // SOAP_11_ENV_PREFIX and SOAP_ENV_obsolete_PREFIX are both "soapenv", and they name the
        // same URI. SOAP_ENC_PREFIX and SOAP_11_ENC_PREFIX likewise share "soapenc" and one URI.
        addNamespace("soapenv", SOAP_11_ENV );
        addNamespace("soap12env", SOAP_12_ENV );        
        // The prefix here is "xslt", matching XSLT_PREFIX.
        addNamespace("xslt", XSLT );
    }
    
    public void addNamespace(String prefix, String ns ){
        add( prefix, ns );
    }
    
    /**
     * Delegates to DOM.getQname; the format of the result is defined there.
     */
    public static String getQname(String namespace, String name){
        return DOM.getQname(namespace, name);
    }
    
    /**
     * Uses the first colon, so "a:b:c" gives "b:c". A colon at position 0 is not treated as a
     * separator, so ":x" is returned whole.
     */
    public static String getLocalPart(String name)
    {
        int pos = name.indexOf(':');
        // A name without a colon, for example "Body", is returned unchanged; "soap:Body" also
        // gives "Body".
        if (pos > 0)
            return name.substring(pos + 1);
        else
            return name;
    }
    
    /**
     * Delegates to DOM.isNodeNamed.
     */
    public static boolean isNodeNamed(Node node, String namespace, String name){
        return DOM.isNodeNamed(node, namespace, name);
    }
    
}
