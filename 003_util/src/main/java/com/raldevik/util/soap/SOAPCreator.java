package com.raldevik.util.soap;

import com.raldevik.util.PlatformObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.ThrowableWithCause;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.util.ArrayList;

/**
 * SOAPCreator provides convenience methods for creating soap xml.
 * It extends the XMLCreator class with additional methods specific
 * to SOAP.
 */

public class SOAPCreator extends XMLCreator {
    /**
     * Shared singletons; getInstance and the namespace constructor select a version by matching
     * against these.
     */
    public static final Version SOAP1_1 = new Version1_1();
    public static final Version SOAP1_2 = new Version1_2();

    /**
     * Chooses the envelope namespace and the fault element layout for the SOAP version.
     */
    VersionHelper m_version;

    /**
     * Create a new SOAPcreator for SOAP 1.1.
     */
    public SOAPCreator() {
        this(SOAP1_1);
    }

    public SOAPCreator(Version version) {
        m_version = version;
    }

    /**
     * Create a new SOAPCreator for the given version.
     */
    public SOAPCreator(Version version, boolean writeXmlHeader) {
        super(writeXmlHeader);
        m_version = version;
    }

    public SOAPCreator(SOAPDom helper) {
        this(helper.getEnvelopeNS());
    }

    /**
     * A namespace that matches neither version, including null, throws IllegalArgumentException.
     */
    public SOAPCreator(String envelopeNS) {
        if (SOAP1_1.getEnvelopeNS().equals(envelopeNS)) {
            m_version = SOAP1_1;
        } else if (SOAP1_2.getEnvelopeNS().equals(envelopeNS)) {
            m_version = SOAP1_2;
        } else {
            throw new IllegalArgumentException("Unknown SOAP envelope namespace " + envelopeNS);
        }
    }

    /**
     * Set by beginEnvelope. soapTrailer closes back to this depth, so the body and anything left
     * open inside the envelope are closed together.
     */
    private int envelopeDepth;

    /** Begin a SOAP envelope element, and remember its depth. */
    public void beginEnvelope() {
        envelopeDepth = beginElement(makeEnvelope());
    }

    /** begin a SOAP header element */
    public void beginHeader() {
        beginElement(makeHeader());
    }

    /** begin a SOAP body element */
    public void beginBody() {
        beginElement(makeBody());
    }

    /**
     * Add the SOAP boilerplate start to some XML. This is envelope and body
     * elements.
     */
    public void soapHeader() {
        beginEnvelope();
        beginBody();
    }

    /**
     * Add the SOAP boilerplate trailer to some XML.
     */
    public void soapTrailer() {
        endElement(envelopeDepth);
    }

    /**
     * Add a SOAP Fault. Resets the writer.
     * @param faultCode a value for the Fault element's faultcode metadata
     * @param faultString the value for the Fault element's faultstring
     * @param t an exception to use to get the Fault's detail contents.
     *      The exception value and stack trace will be rendered into the
     *      detail element. If the exception implements ThrowableWithCause, then
     *      recursively, the cause, and the cause's cause, etc. will be rendered into
     *      ap:cause elements inside the parent exception's faultException
     *      element.
     */
    public void soapFault(QName faultCode, String faultString, Throwable t) {
        // Output written before this call is discarded, so the fault is the whole document.
        reset();
        soapHeader();
        beginElement(makeFault());
        m_version.writeFaultCode(this, faultCode);
        m_version.writeFaultString(this, faultString);
        // Top level info is written here, so a FaultConvertable's own code and string are also
        // repeated inside ap:faultException.
        addThrowableDetail(t, m_version.makeFaultDetail(), true);
        soapTrailer();
    } // SOAPFault

    public void soapFault(String faultCode, String faultString, Throwable t) {
        soapFault(QName.soapFaultQName(faultCode), faultString, t);
    }

    // inner method for adding the detail to a SOAP fault
    private void addThrowableDetail(Throwable t, XMLElm detailElm, boolean addTopLevelInfo) {
        // A null throwable writes no detail element at all.
        if (t == null) return;
        beginElement(detailElm);

        // add the details
        beginElement("ap:faultException");
        addAttr("xmlns:ap", "http://namespace.raldevik.com/amf");
        if (addTopLevelInfo && t instanceof FaultConvertable) {

            FaultConvertable f = (FaultConvertable) t;
            writeQNameElement("ap:faultcode", null, f.getFaultCode());
            beginElement("ap:faultstring");
            writeText(f.getFaultString());
            endElement();
        }
        beginElement("ap:exceptionString");
        addAttr("xmlns:ap", "http://namespace.raldevik.com/amf");
        writeText(PlatformObjectUtil.toString(t));
        endElement();
        beginElement("ap:stackTrace");
        addAttr("xmlns:ap", "http://namespace.raldevik.com/amf");
        writeText(StackTrace.getStackTrace(t));
        endElement();
        // Each cause is nested inside its parent's ap:faultException as an ap:cause element, and
        // always carries its own code and string.
        if (t instanceof ThrowableWithCause) {
            ThrowableWithCause twc = (ThrowableWithCause) t;
            addThrowableDetail(twc.getCause(), makeFaultcause(), true);
        }

        // ap:faultException is closed first, so the extra detail below becomes its sibling inside
        // the detail or cause element.
        endElement();

        // add the extra detail, if any. It's up to the caller of this method
        // to make sure they're putting well formed xml in here. Use SOAPCreator
        if (t instanceof FaultConvertable) {
            FaultConvertable f = (FaultConvertable) t;
            f.addFaultDetailInfo(this);
        }
        endElement();
    } // addThrowableDetail

    public void soapFault(FaultConvertable t) {
        reset();
        soapHeader();
        beginElement(makeFault());
        m_version.writeFaultCode(this, t.getFaultCode());
        m_version.writeFaultString(this, t.getFaultString());
        // Top level info is left out because the code and string were already written as the
        // fault's own elements.
        addThrowableDetail((Throwable) t, m_version.makeFaultDetail(), false);
        soapTrailer();
    }

    public void createString(String name, String value) {
        beginElement(name);
        addAttr("xsi:type", "xsd:string");
        addAttr("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writeText(value);
        endElement();
    } // createString

    /** Create a SOAP Fault */
    public void createFault(QName code, String reason) {
        createFaultDetail(code, reason, null);
    } // createFault

    public void createFault(String code, String reason) {
        createFault(QName.soapFaultQName(code), reason);
    }

    /** Create a SOAP Fault with optional detail string */
    public void createFaultDetail(QName code, String reason, String detail) {
        // Unlike soapFault, this does not reset, so it appends to whatever has been written
        // already.
        soapHeader();

        if (detail != null) {
            // The detail text lands inside the detail element. soapTrailer then closes detail,
            // fault, body and envelope in one step.
            beginSoapFaultDetail(code, reason, null);
            writeText(detail);
        } else {
            beginSoapFault(code, reason, null);
        }
        soapTrailer();
    } // createFaultDetail

    public void createFaultDetail(String code, String reason, String detail) {
        createFaultDetail(QName.soapFaultQName(code), reason, detail);
    }

    /** Begin a SOAP Fault */
    public int beginSoapFault(QName code, String string, String actor) {
        // The returned depth lets the caller close the fault and everything opened inside it with
        // a single endElement(depth).
        int depth = beginElement(makeFault());
        if (code != null) {
            m_version.writeFaultCode(this, code);
        }
        if (string != null) {
            m_version.writeFaultString(this, string);
        }

        if (actor != null) {
            beginElement(m_version.makeFaultActor());
            writeText(actor);
            endElement();
        }

        return depth;
    } // beginSoapFault

    /** Begin a SOAP Fault */
    public int beginSoapFault(String code, String string, String actor) {
        return beginSoapFault(QName.soapFaultQName(code), string, actor);
    }

    /** Begin a SOAP Fault with a detail element */
    public int beginSoapFaultDetail(QName code, String string, String actor) {
        // The depth of the fault is returned, not that of the detail, so closing to it ends both
        // elements.
        int depth = beginSoapFault(code, string, actor);

        beginElement(m_version.makeFaultDetail());

        return depth;
    } // beginSoapFaultDetail

    /** Begin a SOAP Fault with a detail element */
    public int beginSoapFaultDetail(String code, String string, String actor) {
        return beginSoapFaultDetail(QName.soapFaultQName(code), string, actor);
    } // beginSoapFaultDetail

    // -----------------------------------------------------------------------
    // ----------------------- STATIC UTILITY METHODS ------------------------
    // -----------------------------------------------------------------------

    /** Get an XMLElm for the Body element */
    public static XMLElm makeBody() {
        return new XMLElm("soap:Body");
    }

    private XMLElm makeEnvelope() {
        XMLElm envelope = new XMLElm("soap:Envelope");
        XMLNamespace soap = new XMLNamespace("soap", m_version.getEnvelopeNS());
        envelope.addAttr(soap);
        return envelope;
    }

    private static XMLElm makeHeader() {
        return new XMLElm("soap:Header");
    }

    private static XMLElm makeFault() {
        return new XMLElm("soap:Fault");
    }

    public static XMLElm makeFaultcause() {
        XMLElm cause = new XMLElm("ap:cause");
        XMLNamespace ap = new XMLNamespace("ap", "http://namespace.raldevik.com/amf");
        cause.addAttr(ap);
        return cause;
    }

    public static abstract class Version implements VersionHelper {
        /**
         * "SOAP" maps to 1.1 and "SOAP1.2" to 1.2. Any other string, including null, gives null.
         */
        public static Version getInstance(String verStr) {
            if ("SOAP".equals(verStr)) {
                return SOAP1_1;
            } else if ("SOAP1.2".equals(verStr)) {
                return SOAP1_2;
            } else {
                return null;
            }
        }
    } // ABSTRACT INNER CLASS Version

    static class Version1_1 extends Version implements VersionHelper {

        public String getEnvelopeNS() {
            return "http://schemas.xmlsoap.org/soap/envelope/";
        }

        public XMLElm makeFaultDetail() {
            return new XMLElm("detail");
        }

        public void writeFaultString(SOAPCreator creator, String faultString) {
            creator.beginElement("faultstring");
            creator.writeText(faultString);
            creator.endElement();
        }

        public void writeFaultCode(SOAPCreator creator, QName faultCode) {
            creator.writeQNameElement("faultcode", null, faultCode);
        }

        public XMLElm makeFaultActor() {
            return new XMLElm("faultactor");
        }
    } // INNER CLASS Version1_1

    static class Version1_2 extends Version implements VersionHelper {

        public String getEnvelopeNS() {
            return "http://www.w3.org/2003/05/soap-envelope";
        }

        public XMLElm makeFaultDetail() {
            return new XMLElm("soap:Detail");
        }

        public void writeFaultCode(SOAPCreator creator, QName faultCode) {
            // codes may have recursive named subcodes so we have to recursively write out
            // subcode elements
            ArrayList values = SOAPDom1_2.convertCode(faultCode);

            // Each Subcode is opened inside the previous one and never closed in the loop. Three
            // values give Code/Value, Code/Subcode/Value, Code/Subcode/Subcode/Value.
            int depth = creator.beginElement("soap:Code");
            for (int i = 0; i < values.size(); i++) {
                QName name = (QName) values.get(i);
                // write the next subcode element
                if (i > 0) {
                    creator.beginElement("soap:Subcode");
                }

                creator.writeQNameElement("soap:Value", null, name);
            }

            // closes the Code element and all nested Subcode elements
            creator.endElement(depth);
        }

        public void writeFaultString(SOAPCreator creator, String faultString) {
            int depth = creator.beginElement("soap:Reason");
            creator.beginElement("soap:Text");
            // The language of the reason text is always "en".
            creator.addAttr("xml", "lang", "en");
            creator.writeText(faultString);
            creator.endElement(depth);
        }

        public XMLElm makeFaultActor() {
            return new XMLElm("soap:Role");
        }
    } // INNER CLASS Version1_2

    /**
     * The no-argument constructor writes the XML header.
     */
    public static class SOAPCreator1_1 extends SOAPCreator {
        public SOAPCreator1_1() {
            this(true);
        }

        public SOAPCreator1_1(boolean writeXmlHeader) {
            super(SOAP1_1, writeXmlHeader);
        }

        /**
         * Adds the encoding namespaces and encodingStyle as attributes of the element currently
         * open, so call it right after beginning that element.
         */
        @Override
        public void addSOAPEncoding() {
            addAttr("xmlns:soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
            addAttr("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            addAttr("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            addAttr("soap:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        }
    } // INNER CLASS SOAPCreator1_1

    public static class SOAPCreator1_2 extends SOAPCreator {
        public SOAPCreator1_2() {
            this(true);
        }

        public SOAPCreator1_2(boolean writeXmlHeader) {
            super(SOAP1_2, writeXmlHeader);
        }
    } // INNER CLASS SOAPCreator1_2

    /**
     * Returns null for a version other than the two shared instances.
     */
    public static SOAPCreator getInstance(Version version) {
        if (SOAP1_1.equals(version)) {
            return new SOAPCreator1_1();
        } else if (SOAP1_2.equals(version)) {
            return new SOAPCreator1_2();
        } else {
            return null;
        }
    }

    /**
     * Does nothing by default; only the SOAP 1.1 creator adds encoding attributes.
     */
    public void addSOAPEncoding() {

    }

    // interface that hides the version special differences
    interface VersionHelper {
        void writeFaultCode(SOAPCreator creator, QName faultCode);

        void writeFaultString(SOAPCreator creator, String faultString);

        XMLElm makeFaultDetail();

        String getEnvelopeNS();

        XMLElm makeFaultActor();
    }
}
