/*
 * Supplies the SOAP 1.2 variant of the SOAPDom element names, envelope namespace and prefix, and
 * builds and reads the 1.2 fault structure: a Code with nested Subcodes each holding a Value, a
 * Reason holding a Text, a Role and a Detail. The static convertCode splits a 1.1-style dotted
 * fault code into the list of QNames that createFaultCodeElement nests as Code and Subcode levels.
 * getFaultCodeString reads such a nesting back into one dotted QName. getFaultCodeString1_1 moves
 * that dotted name into the 1.1 namespace, mapping Sender and Receiver back to Client and Server.
 */
package com.raldevik.util.soap;

import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* SOAP 1.2 implementation of SOAPDom.
*/
public class SOAPDom1_2 extends SOAPDom
   {
    /**
     * Prefixed names are passed to createElementNS; the matching _L local names go to DOM helpers
     * that take the prefix separately and to the name lookups below.
     */
    public static final String CODE         = "soap12env:Code";
    public static final String CODE_L       = "Code";
    public static final String SUB_CODE     = "soap12env:Subcode";
    public static final String SUB_CODE_L   = "Subcode";
    public static final String DETAIL       = "soap12env:Detail";
    public static final String DETAIL_L     = "Detail";
    public static final String ROLE_ATTR    = "soap12env:role";
    public static final String ROLE_ATTR_L  = "role";
    public static final String ROLE         = "soap12env:Role";
    public static final String ROLE_L       = "Role";
    public static final String REASON       = "soap12env:Reason";
    public static final String REASON_L     = "Reason";
    public static final String TEXT         = "soap12env:Text";
    public static final String TEXT_L       = "Text";
    public static final String VALUE        = "soap12env:Value";
    public static final String VALUE_L      = "Value";

    


    /**
     * Package-private, so instances are made only within this package; it hands the SOAP 1.2
     * envelope namespace to the superclass.
     */
    SOAPDom1_2() {
        super("http://www.w3.org/2003/05/soap-envelope");
        }

    @Override
    public String standardPrefix () { return "soap12env"; }

    @Override
    protected String getActorAttrTag() { return ROLE_ATTR; }

    /**
     * SOAP 1.2 writes mustUnderstand as the words true or false.
     */
    @Override
    protected String getMustUnderstandValue(boolean value) {
        if (value) {
            return "true";
            }
        else {
            return "false";
            }
        }

    @Override
    protected void createFaultCodeElement(Element fault, QName code) {
        // Each QName from convertCode becomes one level, nested in the one before: a 1.1 code
        // Client.Auth gives Code/Value Sender containing Subcode/Value Auth.
        Document doc = fault.getOwnerDocument();
        ArrayList codes = convertCode(code);
        Element prev = fault;
        for (int i = 0 ; i < codes.size() ; i++) {
            QName name = (QName)codes.get(i);
            String tagName;
            // Only the outermost level is Code; every deeper level is Subcode.
            if (i == 0) {
                tagName = CODE;
                }
            else {
                tagName = SUB_CODE;
                }
            Element elm = doc.createElementNS(m_envelopeNS,tagName);
            prev.appendChild(elm);
            // The newline text node follows the new element inside its parent, so the output is
            // split across lines.
            prev.appendChild(doc.createTextNode("\n"));
            DOM.createChildQNameElement(elm,m_envelopeNS,"soap12env",
                                        VALUE_L,name);
            elm.appendChild(doc.createTextNode("\n"));
            // Moving prev down makes the next Subcode a child of this element rather than a
            // sibling.
            prev = elm;
            }
    }

    @Override
    protected Element createFaultDetailElement(Document doc) {
        return doc.createElementNS(m_envelopeNS,DETAIL);
        }

    @Override
    protected void createFaultStringElement(Element fault,
                                            String string) {
        Document doc = fault.getOwnerDocument();
        // The fault string goes into a Text child of Reason, marked as English.
        Element reason =
          DOM.createChildElement(fault,m_envelopeNS,"soap12env",REASON_L);
        fault.appendChild(doc.createTextNode("\n"));
        Element text =
          DOM.createChildTextElement(reason,m_envelopeNS,"soap12env",
                                     TEXT_L,string);
        text.setAttribute("xml:lang","en");   // @todo locale ?
        fault.appendChild(doc.createTextNode("\n"));
        }

    @Override
    protected Element createFaultActorElement(Document doc) {
        return doc.createElementNS(m_envelopeNS,ROLE);
        }

    @Override
    public String getDefaultEncodingStyle() {
        return "http://www.w3.org/2003/05/soap-encoding";
        }


    /**
     * This takes in a 1.1 style QName (a faultCode) and returns a list of
     * the 1.2 style QName faultCode and subcodes.
     */
    public static ArrayList convertCode(QName faultCode) {
        // Each pass takes one dot-separated segment off lname; a trailing dot ends the loop, and
        // two dots in a row yield an empty segment. An empty local name gives an empty list, for
        // which createFaultCodeElement adds nothing.
        ArrayList rval = new ArrayList();
        String ns = faultCode.getNamespace();
        String lname = faultCode.getLocalname();
        boolean first = true;
        while (lname.length() > 0) {
            String name = lname;
            int dotLoc = lname.indexOf(".");
            if (dotLoc != -1) {
                name = lname.substring(0,dotLoc);
                if ((dotLoc + 1) < lname.length()) {
                    lname = lname.substring(dotLoc + 1);
                    }
                else {
                    lname = "";
                    }
                }
            else {
                lname = "";
                }
            // Only the first segment can become a standard code: Client.Auth in the 1.1 envelope
            // namespace gives 1.2 Sender, then Auth with no namespace.
            if (first) {
                String s12;
                if ("http://schemas.xmlsoap.org/soap/envelope/".equals(ns) &&
                    ((s12 = getSoap12Code(name)) != null)) {
                    rval.add(new QName("http://www.w3.org/2003/05/soap-envelope",s12));
                    }
                else {
                    // @todo I need to confirm this
                    rval.add(new QName("http://www.w3.org/2003/05/soap-envelope","Receiver"));
                    // An unrecognised first code, or one outside the 1.1 envelope namespace, is
                    // wrapped: tns:Busy becomes Receiver followed by tns:Busy as its first
                    // subcode.
                    rval.add(new QName(ns,name));
                    }
                first = false;
                }
            else {
                rval.add(new QName(null,name));
                }
            }
        return rval;            
        }

    /**
     * Returns null for any name outside the four standard 1.1 codes, which sends convertCode to
     * its Receiver branch.
     */
    private static String getSoap12Code(String name) {
        if ("VersionMismatch".equals(name)) { return name; }
        else if ("MustUnderstand".equals(name)) { return "MustUnderstand"; }
        else if ("Client".equals(name)) { return "Sender"; }
        else if ("Server".equals(name)) { return "Receiver"; }
        return null;
        }

    /**
     * Inverse mapping for the two renamed codes; VersionMismatch, MustUnderstand and any other
     * name pass through unchanged.
     */
    private String convertCode1_1(String lname) {
        if ("Sender".equals(lname)) { lname = "Client"; }
        else if ("Receiver".equals(lname)) { lname = "Server"; }
        return lname;
        }

    @Override
    public String getFaultActorLName() { return ROLE_L; }

    @Override
    public String getFaultCodeLName() { return CODE_L; }
    
    /**
     * @return The LName of the detail element.
    */
    @Override
    public String getFaultDetailLName() { return DETAIL_L; }

    /**
     * In SOAP 1.2 the fault's child elements are in the envelope namespace.
     */
    @Override
    public String getFaultElementNS() { return getEnvelopeNS(); }

    @Override
    public String getFaultStringLName() { return REASON_L; }

    /**
     * Returns null unless codeElm is the 1.2 Code element. It walks Code and its nested Subcodes,
     * joining their Value texts with dots: Value soap12env:Sender with a Subcode Value tns:Auth gives
     * soap12env:Sender.Auth. A level without a Value adds nothing, not even a dot.
     */
    @Override
    public QName getFaultCodeString(Element codeElm)
      throws QName.UnknownNamespaceException {
        if (!DOM.isNodeNamed(codeElm,getFaultElementNS(),getFaultCodeLName())) {
            return null;
            }
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        Element subcode = codeElm;
        // The prefix is resolved where the first Value stands, since the writer declares it there.
        Element prefixScope = codeElm;
        // Only the first Subcode at each level is followed, and the walk ends at the first level
        // without one.
        while (subcode != null) {
            Element value =
              DOM.getChildElement(subcode,getEnvelopeNS(),VALUE_L);
            if (value != null) {
                String codeStr = XMLUtils.getNodeString(value);
                if (first) {
                    first = false;
                    prefixScope = value;
                    }
                else {
                    // A subcode adds only its local part; the first Value's prefix covers the whole.
                    buf.append(".");
                    // A Value with no prefix has no colon, so indexOf gives -1 and the whole text
                    // is kept.
                    codeStr = codeStr.substring(codeStr.indexOf(':') + 1);
                    }
                buf.append(codeStr);
                }
            subcode = DOM.getChildElement(subcode,getEnvelopeNS(),SUB_CODE_L);
            }
        return new QName(buf.toString(),prefixScope);
        }


    /**
     * Converts a dotted 1.2 fault code into the 1.1 form, mapping the
     * Sender and Receiver codes to Client and Server.
     */
    @Override
    public QName getFaultCodeString1_1(QName dottedName)
      throws QName.UnknownNamespaceException {
        // Names outside the 1.2 envelope namespace, including 1.1 codes, are not converted.
        if (!getEnvelopeNS().equals(dottedName.getNamespace())) {
            return null;
            }
        String head = dottedName.getLocalname();
        String tail = "";
        int dot = head.indexOf(".");
        // Only the first segment is mapped: Sender.Auth becomes Client with tail .Auth, giving
        // Client.Auth in the 1.1 namespace; a name starting with a dot is left as it is.
        if (dot > 0) {
            tail = head.substring(dot);
            head = head.substring(0,dot);
            }
        head = convertCode1_1(head);
        return new QName("http://schemas.xmlsoap.org/soap/envelope/",head + tail);
        }

    }
