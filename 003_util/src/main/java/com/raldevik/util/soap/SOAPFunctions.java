/*
 * Registers eight XPath extension functions that each take one argument, a node set or a document
 * name, and return a node set from the SOAP message it points to. Every function class only passes
 * a constant to the shared getSoapNode. That method finds the document's top node, picks the
 * SOAPDom for the root element's namespace and steps down child by child: Envelope, then Header or
 * Body, then Fault, then one fault child. Fault child names and namespace come from that helper,
 * so the same functions serve either SOAP version. loadFunctions installs them with
 * FunctionManager only once, however often it is called.
 */
package com.raldevik.util.soap;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.NodeArray;
import com.raldevik.util.xmlaccess.NodeArrayFactory;
import com.raldevik.util.xmlaccess.functions.MiscFunctions;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.FunctionManager;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
* XPath functions that extract parts of a SOAP message.
*/
public final class SOAPFunctions
   {
    /**
     * Read and set only inside the synchronized loadFunctions, so concurrent first calls still
     * install each function once.
     */
    private static boolean functionsLoaded = false;

    // Which part of the SOAP message to extract
    static final int ENVELOPE     = 1;
    /**
     * getSoapNode relies on this order: values above ENVELOPE go past the Envelope, and values
     * above BODY other than HEADER go on to the Fault; HEADER is tested first, so its value being
     * above BODY does not matter.
     */
    static final int BODY         = 2;
    static final int HEADER       = 3;
    static final int FAULT        = 4;
    static final int FAULT_CODE   = 5;
    static final int FAULT_STRING = 6;
    static final int FAULT_ACTOR  = 7;
    static final int DETAIL       = 8;


    /**
     * Never instantiated; everything is reached through static members.
     */
    private SOAPFunctions() {
        }


    /**
     * This routine loads the functions into the function manager.  It can be
     * called explicitly.
     */
    public synchronized static void loadFunctions() {
        if (! functionsLoaded) {
            install(new GetSOAPEnvelope());
            install(new GetSOAPBody());
            install(new GetSOAPHeader());
            install(new GetSOAPFault());
            install(new GetSOAPFaultCode());
            install(new GetSOAPFaultString());
            install(new GetSOAPFaultActor());
            install(new GetSOAPFaultDetail());
            functionsLoaded = true;
            }
        }


    private static void install(MiscFunctions.Function func)
      {
      FunctionManager.installFunction(func,func);
      }


    /**
     * The base class for the SOAP functions class.
     */
    public static abstract class SOAPFunctionBase
       extends MiscFunctions.Function {
        /**
         * name is the function name used in expressions; description is its text.
         */
        public SOAPFunctionBase(String name,
                                String description) {
            super(name,description);
            }

        /**
         * This function requires a single argument, either a node or
         * an aliased document name.
         */
        @Override
        public int getMinArgs() {
            return 1;
            }

        /**
         * This function requires a single argument, either a node or
         * an aliased document name.
         */
        @Override
        public int getMaxArgs() {
            return 1;
            }

        /**
         * This function returns a node set.
         */
        @Override
        public int getReturnType() {
            // 10 is the same type code getSoapNode tests to see whether its argument is a node
            // set.
            return 10;
            }

        /**
         * Return the node in params[0] that is of the requested nodeToGet type.
         */
        XPathObject getSoapNode(XPathObject[] params,
                                DocumentFinder finder,
                                int nodeToGet)
          throws TransformerException {
            // Example: getSOAPFaultString over a 1.2 message steps through Envelope, Body and
            // Fault, then yields the Reason elements.
            XPathObject arg0 = params[0];
            Node top;
            NodeArray nodes;

            // A node-set argument is reduced to its first node's document; a Document node is its
            // own, and an empty set leaves doc null.
            if (arg0.getTypeCode() == 10) {
                top = arg0.asNodeSet().nextNode();
                Document doc;
                if (top == null) {
                    doc = null;
                    }
                else if (top instanceof Document) {
                    doc = (Document)top;
                    }
                else {
                    doc = top.getOwnerDocument();
                    }
                nodes = NodeArrayFactory.getTopNode(finder,doc);
                }
            else {
                // @todo case where the doc has not been loaded yet
                QName docName = getQName(arg0,finder);
                // Any other argument is read as a QName naming a document the finder can supply.
                nodes = NodeArrayFactory.getTopNode(finder,docName);
                // @todo Switch this to TopNode
                NodeIterator env = nodes.asNodeSet().asNodeSet();
                // top is read from one top-node array, and nodes is fetched again so the search
                // below starts from a separate array.
                top = env.nextNode();
                nodes = NodeArrayFactory.getTopNode(finder,docName);
                }
            // @todo allow the caller to specify the soap version -- if they know
            SOAPDom soapHelper = null;
            if (top != null) {
                // A Document is swapped for its root element so the SOAP version is chosen from
                // the envelope's namespace.
                if (top.getNodeType() == Node.DOCUMENT_NODE) {
                    Document doc = (Document)top;
                    top = doc.getDocumentElement();
                    }
                if (top != null) {
                    soapHelper = SOAPDom.getSoapDom(top.getNamespaceURI());
                    }
                }
            // When no helper was found, including for an empty argument, the result is an empty
            // node set from the finder rather than an error.
            if (soapHelper == null) {
                return NodeArrayFactory.create(finder).asNodeSet();
                }
            // Each findChildren call moves one level down from the current nodes; ENVELOPE skips
            // the block below and returns the Envelope elements.
            nodes = nodes.findChildren(soapHelper.getEnvelopeNS(),"Envelope");
            if (nodeToGet > ENVELOPE) {
                if (nodeToGet == HEADER) {
                    nodes =
                      nodes.findChildren(soapHelper.getEnvelopeNS(),"Header");
                    }
                else {
                    nodes =
                      nodes.findChildren(soapHelper.getEnvelopeNS(),"Body");
                    // BODY stops here with the Body elements.
                    if (nodeToGet > BODY) {
                        nodes =
                          nodes.findChildren(soapHelper.getEnvelopeNS(),"Fault");
                        // FAULT has no case, so the Fault elements themselves are returned; the
                        // other cases take namespace and local name from the helper, which for
                        // SOAP 1.2 gives Code, Reason, Role and Detail in the envelope namespace.
                        switch (nodeToGet) {
                        case FAULT_CODE:
                            nodes =
                              nodes.findChildren(soapHelper.getFaultElementNS(),
                                            soapHelper.getFaultCodeLName());
                            break;
                        case FAULT_STRING:
                            nodes =
                              nodes.findChildren(soapHelper.getFaultElementNS(),
                                            soapHelper.getFaultStringLName());
                            break;
                        case FAULT_ACTOR:
                            nodes =
                              nodes.findChildren(soapHelper.getFaultElementNS(),
                                            soapHelper.getFaultActorLName());
                            break;
                        case DETAIL:
                            nodes =
                              nodes.findChildren(soapHelper.getFaultElementNS(),
                                            soapHelper.getFaultDetailLName());
                            break;
                            }
                        }
                    }
                }
            return nodes.asNodeSet();
            }
        }


    /**
     * Returns the Envelope element.
     */
    public static class GetSOAPEnvelope
        extends SOAPFunctionBase {

        GetSOAPEnvelope() {
            // Each subclass differs only in its function name, description and the constant it
            // passes to getSoapNode.
            super("getSOAPEnvelope","Extract the SOAP Envelope");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
          throws TransformerException {
            return getSoapNode(params,finder,ENVELOPE);
            }
        }


    /**
     * Returns the SOAP Header element.
     */
    public static class GetSOAPHeader
        extends SOAPFunctionBase {

        GetSOAPHeader() {
            super("getSOAPHeader","Extract the SOAP Header");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
          throws TransformerException {
            // Header sits beside Body under Envelope, so HEADER never reaches the fault steps.
            return getSoapNode(params,finder,HEADER);
            }
        }


    /**
     * Returns the SoapFault element.
     */
    public static class GetSOAPFault extends SOAPFunctionBase {

        GetSOAPFault() {
            super("getSOAPFault","Extract the SOAP Fault");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
            throws TransformerException {
            // Stops at the Fault elements under Body.
            return getSoapNode(params,finder,FAULT);
            }
        }


    /**
     * Returns the SOAP Body element.
     */
    public static class GetSOAPBody extends SOAPFunctionBase {

        GetSOAPBody() {
            super("getSOAPBody","Extract the SOAP Body");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
            throws TransformerException {
            // Stops at the Body elements under Envelope.
            return getSoapNode(params,finder,BODY);
            }
        }


    /**
     * Returns the SoapFault code.
     */
    public static class GetSOAPFaultCode extends SOAPFunctionBase {

        GetSOAPFaultCode() {
            super("getSOAPFaultCode","Extract the SOAP Fault's code");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
            throws TransformerException {
            // Returns the Code element nodes, not the joined dotted code that getFaultCodeString
            // builds.
            return getSoapNode(params,finder,FAULT_CODE);
            }
        }


    /**
     * Returns the SoapFault string element.
     */
    public static class GetSOAPFaultString extends SOAPFunctionBase {

        GetSOAPFaultString() {
            super("getSOAPFaultString","Extract the SOAP Fault's string element");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
            throws TransformerException {
            // Yields the element named by getFaultStringLName, which is Reason in SOAP 1.2.
            return getSoapNode(params,finder,FAULT_STRING);
            }
        }


    /**
     * Returns the SoapFault actor element.
     */
    public static class GetSOAPFaultActor extends SOAPFunctionBase {

        GetSOAPFaultActor() {
            super("getSOAPFaultActor","Extract the SOAP Fault's actor element");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
            throws TransformerException {
            // Yields the element named by getFaultActorLName, which is Role in SOAP 1.2.
            return getSoapNode(params,finder,FAULT_ACTOR);
            }
        }


    /**
     * Returns the SoapFault detail element.
     */
    public static class GetSOAPFaultDetail extends SOAPFunctionBase {

        GetSOAPFaultDetail() {
            super("getSOAPFaultDetail","Extract the SOAP Fault's actor element");
            }

        @Override
        public XPathObject execute(XPathObject[] params,
                                   DocumentFinder finder)
            throws TransformerException {
            // Yields the detail elements themselves with their children, not a copy.
            return getSoapNode(params,finder,DETAIL);
            }
        }
    
    }
