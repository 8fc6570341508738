package com.raldevik.util.readers;

import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.UserPasswordCredentials;
import com.raldevik.protocol.http.HTTP;
import com.raldevik.protocol.http.client.HTTPRequest;
import com.raldevik.protocol.http.client.HTTPResponse;
import com.raldevik.protocol.mime.MimeType;
import com.raldevik.util.FileUtil;
import com.raldevik.util.xmlschema.XSUriResource;
import com.raldevik.util.xmlschema.XSUriResourceSimple;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;

/**
 * Helper class for handling credentials for accessing files
 */
public final class WSDocumentCredHelper {
    private static boolean _apDoNotTranslate;

    /**
	 * Constructor
     */
    private WSDocumentCredHelper() {
    }

    /**
     * Long description for HTTP 409; getResource treats that status specially.
     */
    public static String STATUS_CONFLICT = HTTP.Status.getLongDescription(409);

    /**
     * Obtain a stream for reading a WSDocument.
     *
     * @param uri the target URI for the document
     * @param creds the authentication credentials
     *
     * @return the input stream to read from
     *
     * @throws TransportException
     */
    public static InputStream getDocumentStream(URI uri, UserPasswordCredentials creds)
            throws TransportException, WSDocumentReader.WSDocumentFileException {
        // A timeout of zero means no read timeout is set on the request.
        return getDocumentStream(uri, creds, 0);
    }

    /**
     * Obtain a stream for reading a WSDocument.
     *
     * @param uri the target URI for the document
     * @param creds the authentication credentials
     * @param timeOut time in milliseconds reading the request can take before it will time
     *                out. A timeOut of zero is interpreted as no timeout.
     *
     * @return the input stream to read from
     *
     * @throws TransportException
     */
    public static InputStream getDocumentStream(URI uri, UserPasswordCredentials creds, int timeOut)
            throws TransportException, WSDocumentReader.WSDocumentFileException {
        // The body is fetched in full here, so HTTP and authorization failures surface as
        // exceptions before any stream is returned.
        XSUriResource res = getResource(uri, creds, timeOut);

        try {
            String encoding = res.getEncoding();
            InputStream strm = res.getInputStream();

            // If encoding is not set, or it is explicitly UTF-8, just return the original stream.
            if (encoding == null || "UTF-8".equalsIgnoreCase(encoding))
                return strm;

            // Otherwise re-encode the content as UTF-8. If the encoding string is invalid,
            // return the original bytes unchanged.

            byte[] responseBytes = FileUtil.copyToBytes(strm);
            // Decode with the declared charset and re-encode as UTF-8. The XML declaration is
            // dropped because its encoding attribute would no longer match the bytes.
            try {
                String xml = new String(responseBytes, encoding);
                xml = removeEncodingHeader(xml);
                strm = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) { // Invalid charset passed
                strm = new ByteArrayInputStream(responseBytes);
            }
            return strm;
        } catch (IOException e) {
            throw new WSDocumentReader.WSDocumentFileException(Package.errors.getText("io-exception", new Object[] {uri, e}), e);
        }
    }

    /**
     * Remove the leading  &lt;?xml&nbsp;...\?&gt; tag from the string
     * passed in if it is present.
     * Return the string passed in.
     */
    private static String removeEncodingHeader(String str) {
        if (str == null) return null;

        // Trim first so that leading whitespace does not hide the XML declaration
        str = str.trim();
        // Only a declaration at the very start is removed. If there is no closing "?>", the text
        // is returned unchanged apart from the trim.
        if (str.startsWith("<?xml")) {
            int index = str.indexOf("?>");
            if (index == -1)
                return str;

            // Example: "<?xml version="1.0"?><a/>" becomes "<a/>".
            return str.substring(index+"?>".length());
        } else
            return str;
    }

    /**
     * Obtain a URI resource object
     *
     * @param uri URI of resource to find
     * @param creds Authorization credentials to use
     * @return the resulting XSUriResource
     * @throws TransportException
	 * @throws WSDocumentFileException if error occurs
     */
    public static XSUriResource getResource(URI uri, UserPasswordCredentials creds, int timeOut)
	    throws TransportException, WSDocumentReader.WSDocumentFileException {
        InputStream strm = null;
        HTTPRequest request = new HTTPRequest(2, uri);
        if (creds != null)
            request.setAuthorization(creds);
        // Redirects are followed, so the resource records the final target URI, not always the
        // requested one.
        request.setFollowRedirects(true);

        if (timeOut != 0)
            request.setReadTimeout(timeOut);

        HTTPResponse response = request.send();
        int status = response.getStatus();
        // 401 and 403 become WSDocumentAuthException so callers can tell credential problems from
        // other failures.
        if (status == 401 || status == 403) {
            String msg = HTTP.Status.getLongDescription(status);
            throw new WSDocumentReader.WSDocumentAuthException(msg);
        } else if (HTTP.Status.classOf(status) != 200) {
            String url = uri.toString();
            // For 409 the response body, decoded with the platform default charset, replaces the
            // URL in the message.
            if (status == 409) {
                // report the contents of the response in place of the url
                url = new String(response.getBytes());
            }
            String msg = Package.errors.getText("bad-http-response", new Object[] {HTTP.Status.getLongDescription(status), url});
            throw new WSDocumentReader.WSDocumentFileException(msg);
        }
        String encoding = null;

        // A malformed Content-Type is ignored. The encoding stays null, and getDocumentStream then
        // passes the bytes through as UTF-8.
        try {
            String ct = response.getContentType();
            if (ct != null) {
                MimeType mt = new MimeType(ct);
                encoding = mt.getParam("charset");
            }
        } catch (Exception e) {
            encoding = null;
        }
        // The body is fully buffered, so the returned stream does not depend on the connection.
        byte[] responseBytes = response.getBytes();
        strm = new ByteArrayInputStream(responseBytes);
        // Prefer the URI reached after redirects; fall back to the requested URI when the client
        // context has none.
        URI finalURI = request.getClientContext().getTargetResource();
        String uriString;
        if (finalURI == null)
            uriString = uri.toString();
        else
            uriString = finalURI.toString();
        return new XSUriResourceSimple(uriString, encoding, strm);
    }

}
