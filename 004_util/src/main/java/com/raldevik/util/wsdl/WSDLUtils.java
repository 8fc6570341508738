package com.raldevik.util.wsdl;

import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.UriUtil;
import com.raldevik.util.readers.WSDocumentReader;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xmlaccess.DocumentInstance;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This class provides convenience methods for interrogating WSDL files or Strings.
 */
public final class WSDLUtils
{
    private static final String CLASS_NAME = "com.raldevik.util.wsdl.WSDLUtils";

    private static Logger logger = APLogManager.getLogger(CLASS_NAME);
    private static TextManager errors = Package.errors;

    private WSDLUtils() {
        // do not instantiate!
    }

    /**
     * Given a WSDL's URI, find an AMF MGMT service, port, endpoint.
     *
     * @param wsdl The uri of the WSDL to read.  This can be an HTTP file, local file,
     *             fully qualified file, or otherwise, and must have query parameters
     *             appropriate for the underlying transport.
     * @throws WSDLReadingException This exception occurs when the uri is malformed, the
     *             WSDL is malformed, or otherwise cannot be read, or when
     *             no soap management agent/services/ports exist.
     * @return The management endpoint for this service, or null if
     *         wsdl is null.
     */
    public static String findRaldeVikMgmtEndpoint(String wsdl) throws WSDLReadingException
    {
        // Only a null argument returns null; every other failure throws WSDLReadingException.
        if (wsdl == null)
            return null;

        String endpoint = null;
        String errMsg = null;

        URI wsdlURI = null;

        try {
            wsdlURI = UriUtil.buildUri(wsdl);
        } catch (URISyntaxException ex) {
            // The syntax exception is not attached as the cause, only the offending string is
            // reported.
            throw new WSDLReadingException(errors.getText("wsdl-url-malformed", wsdl));
        }


        logger.fine(errors.getText("wsdl-read-starting", wsdlURI));
        WSDLReader reader = new WSDLReader();

        try
        {
            reader.read(wsdlURI);
        }
        catch(IOException ex)
        {
            throw new WSDLReadingException(errors.getText("wsdl-reader-exception",
                    new Object[] { "IOException", wsdlURI, ex }), ex);
        }
        catch(WSDocumentReader.WSDocumentFileException ex)
        {
            throw new WSDLReadingException(errors.getText("wsdl-reader-exception",
                    new Object[]{ "WSDLFileException", wsdlURI, ex }), ex);
        }


        // Only services that have SOAP-over-HTTP bindings are searched.
        Collection soapServices = reader.getServices(SOAPBinding.HTTP_FILTER);

        if (soapServices == null || soapServices.size() == 0) {
            throw new WSDLReadingException(errors.getText("wsdl-no-soap-services", wsdlURI));
        }

        Iterator svcsIter = soapServices.iterator();
        while (svcsIter.hasNext()) {
            Service service = (Service)svcsIter.next();
            // Services are matched by their exact target namespace string.
            if (service.getNamespace().equals("http://namespace.raldevik.com/amf")) {
                Collection ports = service.getPorts(SOAPBinding.HTTP_FILTER);
                // A matching service without SOAP/HTTP ports is logged and skipped, and the
                // remaining services are still searched.
                if (ports == null || ports.size() == 0) {

                    errMsg = errors.getText("wsdl-no-soap-ports", service.getLocalname());
                    logger.warning(errMsg);
                    continue;
                }
                Iterator portIter = ports.iterator();
                while (portIter.hasNext()) {
                    Port port = (Port)portIter.next();
                    // The cast relies on ports that pass HTTP_FILTER carrying a SOAPAddress.
                    SOAPAddress address = (SOAPAddress)port.getAddress();
                    // Each port overwrites endpoint, so the last port of the last matching service
                    // wins. A later port with no location resets the result to null.
                    endpoint = address.getLocation();
                    if (endpoint == null) {
                        errMsg = errors.getText("wsdl-no-endpoint", service.getLocalname());
                        logger.warning(errMsg);
                        continue;
                    }
                }
            }
        }
        // The method fails only when no matching port has left a location in place.
        if (endpoint == null)
            throw new WSDLReadingException(errors.getText("wsdl-no-agent", wsdlURI));

        return endpoint;
    }


    /**
     * Returns the first apWsdlExt:fragmentList/fragment child of the document element whose name
     * equals reqFragName, or null if none matches. reqFragName must be non-null.
     */
    public static FragmentExtension findFragmentInDoc(DocumentInstance doc, String reqFragName) {
        FragmentExtension retVal = null;

        NodeIterator fragNodes = XMLUtil.getNodeIterator(doc, doc.getDOM().getDocumentElement(),
                                                         "child::apWsdlExt:fragmentList/apWsdlExt:fragment",
                                                         new String[]{"apWsdlExt", "http://namespace.raldevik.com/wsdlExtensions"});

        if (fragNodes != null) {
            Node n = null;

            while ((n = fragNodes.nextNode()) != null) {
                Element elm = (Element) n;
                String fragName = elm.getAttribute("name");
                String fragFp = elm.getAttribute("fingerprint");
                // DOM getAttribute returns an empty string, not null, for an absent attribute, so
                // a fragment with no fingerprint still matches here.
                if (fragName != null && reqFragName.equals(fragName) && fragFp != null) {
                    retVal = new FragmentExtension(fragName, fragFp);
                    break;
                }
            }
        }
        return retVal;
    }


    /**
     * Given an absolute location URL from a WSDL; change that location
     * back into a relative path (of the path-query form) if it refers
     * to the local host.
     *
     * @param location an absolute location URL as found in a WSDL soap:address
     * @return a path-query of the Location URL if it refers to the local host,
     *         otherwise the location unchanged.
     * @throws java.net.URISyntaxException if the location URL is malformed
     */
    public static String adjustLocationUriForLocalhost(String location) throws URISyntaxException {

        // A location equal, ignoring case, to its own protocol-host-port part has no path to keep,
        // so it is returned as is.
        if (location.equalsIgnoreCase(UriUtil.getProtocolHostPort(location)))
            return location;


        URI locationUri = null;
        try {
            locationUri = new URI(location);
        } catch (URISyntaxException e) {
            throw e;
        }

        // Relative or opaque locations, which have no host or scheme, are left unchanged.
        if (null == locationUri || null == locationUri.getHost() || null == locationUri.getScheme()) {
            return location;
        }

        if (UriCanonicalizer.isLocalHost(locationUri.getHost()))
            return makeRelativeUri(locationUri);
        else
            return location;
    }

     private static String makeRelativeUri(URI locationUri) {
         // The fragment is dropped, and an empty query is omitted so that no bare "?" is appended.
         StringBuffer sb = new StringBuffer(locationUri.getPath());
         if (null != locationUri.getQuery() && ! "".equalsIgnoreCase(locationUri.getQuery())) {
             sb.append("?").append(locationUri.getQuery());
         }
         return sb.toString();
     }

}
