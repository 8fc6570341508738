package com.raldevik.util.soap;

import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;

import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Convenience class to the SOAP Fault in a node. Works for both
* Soap 1.1 or 1.2.
*/
public class SOAPFaultGrok
   {
    private static final Logger s_logger =
        APLogManager.getLogger("com.raldevik.util.soap.SOAPFaultGrok");

    /**
     * Helper that understands the SOAP fault.
     */
    SOAPDom m_helper;

    /**
     * The actual SOAP fault element.
     */
    Element m_faultElm;

    /**
     * Generate a SOAPFaultGrok object if there is an actual SOAP fault
     * in <msg>.
     */
    public static SOAPFaultGrok createIfFault(Node msg)
      throws IllegalArgumentException {
        // Returns null, not an exception, when msg is not SOAP, has no Body, or its Body does not
        // start with a Fault.
        Element fault = findFault(msg);
        if (fault != null) {
            return new SOAPFaultGrok(fault);
            }
        else {
            return null;
            }
        }


    /**
     * Is the node a SOAP Fault?
     */
     public static boolean isSOAPFault(Node msg) {
         Element fault = findFault(msg);
         return (fault != null);
         }


     /**
      * Is the node a SOAP Fault? (Caller checks the namespace)
      */
      public static boolean isSOAPFault(String envelopeNS, QName tagName) {
          // There is no version detection here: the namespace the caller passes decides which
          // envelope's Fault matches.
          return envelopeNS.equals(tagName.getNamespace()) &&
                 "Fault".equals(tagName.getLocalname());
          }


    /**
     * Find the SoapFault element -- returns null if none found.
     */
    private static Element findFault(Node msg) {
        Element fault = null;
        SOAPDom helper = SOAPDom.getSoapDom(msg);
        if (helper != null) {
            Element env = DOM.getDocumentElement(msg);
            Element body = helper.getSOAPBody(env);
            if (body != null) {
                // Only the first child element of Body is checked, so a Fault placed after other
                // content is not found. It must be in the envelope namespace the helper detected.
                fault = DOM.getFirstChildElement(body,null);
                if (fault != null &&
                    !DOM.isNodeNamed(fault,helper.getEnvelopeNS(),"Fault")) {
                    fault = null;
                    }
                }
            }
        return fault;
        }

    /**
     * Constructor for a SOAPFaultGrok() -- assumes a namespace in the
     * 'fault'.
     */
    private SOAPFaultGrok(Element faultElm) {
        // The helper is detected again from the fault element itself rather than passed in from
        // findFault.
        m_helper = SOAPDom.getSoapDom(faultElm);
        m_faultElm = faultElm;
        }

    /**
     * Return the fault code or null if not in the fault.
     */
    public QName getCode() {

        Element code = null;

        try {
            code = m_helper.getFaultCodeElement(m_faultElm);
            if (code == null) {
                return null;
                }
            return m_helper.getFaultCodeString(code);
            }
        catch (QName.UnknownNamespaceException e) {
            // When the code's prefix cannot be resolved, the raw text of the code element is used
            // as an unresolved QName.
            String s = DOM.getText(code);
            return new QName(s);
            }

        }

    /**
     * Return the fault string or null if not in the fault;
     */
    public String getString() {
        return m_helper.getFaultString(m_faultElm);
        }

    /**
     * Return the fault actor or null if not in the fault;
     */
    public String getActor() {
        return m_helper.getFaultActor(m_faultElm);
        }

    /**
     * Return the fault detail or null if not in the fault;
     */
    public Element getDetail() {
        return m_helper.getFaultDetailElement(m_faultElm);
        }


    /**
     * Generate a fault from the parsed fault.
     */
    @Override
    public String toString() {
        SOAPCreator creator = new SOAPCreator(m_helper);
        Element detail = getDetail();
        QName code = getCode();
        String faultString = getString();
        String actor = getActor();

        // Nothing from the parsed message's Header is carried over.
        creator.soapHeader();
        // @todo we're not processing the header very well
        if (detail == null) {
            creator.beginSoapFault(code,faultString,actor);
            }
        else {
            creator.beginSoapFaultDetail(code,faultString,actor);
            emitElements(detail,creator);
            }
        creator.soapTrailer();
        return new String(creator.getBuffer());
        }


    /**
     * Copies the attributes of start, then its children in document order. Each child element is
     * copied whole, closed and with the namespaces in scope; text directly under start is copied,
     * while comments, processing instructions and CDATA sections there are dropped.
     */
    private void emitElements(Element start, SOAPCreator creator) {
        NamedNodeMap nodeMap = start.getAttributes();
        if (nodeMap != null) {
            for (int i = 0 ; i < nodeMap.getLength() ; i++) {
                Attr attr = (Attr)nodeMap.item(i);
                creator.addAttr(attr.getName(),attr.getValue());
                }
            }
        NodeList nodes = start.getChildNodes();
        if (nodes != null) {
            for (int i = 0 ; i < nodes.getLength() ; i++) {
                Node oneNode = nodes.item(i);
                if (oneNode.getNodeType() == Node.ELEMENT_NODE) {
                    creator.appendDOMElement((Element)oneNode);
                    }
                else if (oneNode.getNodeType() == Node.TEXT_NODE) {
                    CharacterData data = (CharacterData)oneNode;
                    creator.writeText(data.getData());
                    }
                }
            }
        }

    }
