package com.raldevik.util.readers;

import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.UserPasswordCredentials;
import com.raldevik.util.DigestHelper;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriBuilder;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.ErrorList;
import com.raldevik.util.xmlschema.XSUriFinder;
import com.raldevik.util.xmlschema.XSUriResource;
import com.raldevik.util.xmlschema.XSUriResourceSimple;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Super-class common to WSDL and PolicyDocument readers.
 *
 */

public abstract class WSDocumentReader {
    // These refer to Package Errors
    private static final TextManager txtMgr = Package.errors;
    private static TextManager errors = Package.errors;
    public static final String COMPONENT = "com.raldevik.WSDocumentReader";
    public static final String XML_URI = "xml";

    protected DigestHelper m_digest;
    private ErrorList errorList = ErrorList.create();
    /**
     * Lifecycle flags: read started, then done. computeDigest, checkErrors and checkRead depend on
     * them.
     */
    protected boolean m_readDone = false;
    protected boolean m_readStarted = false;
    protected XSUriFinder m_finder = null;
    /**
     * Shared by every reader and keyed by the exact protocol string. TreeMap keys are
     * case-sensitive, so "HTTP" and "http" would be separate entries.
     */
    private static Map m_protocolFinders = new TreeMap();
    protected UserPasswordCredentials m_credentials;

    /**
     * Get the file type that this reader reads
     * @return A String representing the file type
     */
    public abstract String getFileType();

    /**
     * Get the file name associated with the structure that is read.
     *
     * @return The filename
     */
    public abstract String getFileName();


    /**
     * Set the credentials to be used by this reader in accessing a file via HTTP.
     *
     * @param credentials The user ID and password contained in the credentials
     */
    public void setCredentials(UserPasswordCredentials credentials) {
        // Only used for http and https. While credentials are set, CredentialFinder refuses every
        // other scheme.
        m_credentials = credentials;
    }


    /**
     * Return the HTTP credentials set in this reader.
     *
     * @return The credentials.
     */
    public UserPasswordCredentials getCredentials() {
        return m_credentials;
    }


    /**
     * Before the read method is invoked, specify that a digest
     * should be computed on the data read in.
     */
    public void computeDigest() {
        // One digest per reader, and it must be requested before any read has started.
        if (m_digest != null) {
            throw new IllegalStateException(errors.getText("WSDocument-Illegal-Exception"));
        }
        if (m_readStarted || m_readDone) {
            throw new IllegalStateException(errors.getText("WSDocument-Illegal-Exception2"));
        }
        m_digest = new DigestHelper();
    }


    /**
     * Retrieve the computed digest after the read method has been
     * invoked.
     *
     * @return The hex representation of the digest.
     */
    public String getDigestValue() {
        // Throws unless computeDigest was called first.
        if (m_digest == null) {
            throw new IllegalStateException(errors.getText("WSDocument-Illegal-Exception3"));
        }
        return m_digest.getDigestValue();
    }


    /**
	 * Set a finder to use for locating files.
     *
	 * @param finder The finder to set.
     */
    public void setUriFinder(XSUriFinder finder) {
        m_finder = finder;
    }


    /**
	 * Return the finder to use for locating files.
	 * Shortcut for {@link #getUriFinder(boolean)}
     *
	 * @return The finder to use for locating files.
     */
    public XSUriFinder getUriFinder() {
	    return getUriFinder(false);
    }


    /**
     * Return the finder to use for locating files.  If null and createDefault,
     * create a default if there isn't one already.
     *
     * @param createDefault
     * @return The finder to use for locating files.
     */
    public XSUriFinder getUriFinder(boolean createDefault) {
        // Created only on request. After setUriFinder(null), getUriFinder() returns null.
        if (m_finder == null && createDefault) {
            m_finder = new CredentialFinder();
        }
        return m_finder;
    }

    protected WSDocumentReader() {
        // Every reader starts with a credential-aware finder, so createDigest works without
        // calling setUriFinder.
        m_finder = new CredentialFinder();
    }

	/**
	 * Create a digest of the contents of a wsdocument
	 * @param wsDocument The URI of the wsdocument
	 * @return hex-coded digest
	 * @throws IOException on I/O error
	 * @throws WSDocumentFileException if a non-I/O error occurs
	 */
	public synchronized String createDigest(URI wsDocument) throws IOException, WSDocumentFileException {
		InputStream strm = null;
		String fileName = wsDocument.toString();
        try {
            // CredentialFinder tunnels WSDocumentFileException through its IOException-only
            // signature inside WrappedWSDocException. Unwrap it so callers see the original
            // exception type.
            strm = m_finder.getInputStream(fileName);
        } catch (WrappedWSDocException we) {
            throw we.getWrappedException();
        } catch (Exception e) {
            // Any other failure becomes a WSDocumentFileException that names the file.
            String msg = getMessageForWrappedException(e, fileName);
            throw new WSDocumentFileException(msg, e);
        }

        // The whole document is buffered in memory, read in 4096-byte chunks, before hashing.
        ByteArrayOutputStream targetBuf = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		try {
			for (int size=0; (size=strm.read(buffer)) != -1; ) {
				targetBuf.write(buffer, 0, size);
			}
		} finally {
			// Closed even when reading fails.
			strm.close();
		}
		// The digest covers the bytes the finder returns. For http and https these may already be
		// re-encoded as UTF-8 with the XML declaration removed.
		return DigestHelper.digest(targetBuf.toByteArray());
	}

    /**
     * Avoids naming the file twice. If the exception message already contains the file name, that
     * message is used as is; otherwise the io-exception text adds it.
     */
    private String getMessageForWrappedException(Throwable e, String fileName) {
        String msg = null;
        String exceptionMessage = e.getMessage();
        if (exceptionMessage != null && exceptionMessage.indexOf(fileName) != -1) {
            msg = ObjectUtil.getMessage(e);
        } else {
            msg = txtMgr.getFormatted("io-exception", new Object[] {fileName, e});
        }
        return msg;
    }

	/**
	 * Create a digest of the contents of a String
	 *
	 * @param wsDocument String form of WSDocument
	 *
	 * @return hex-coded digest
	 */
	public synchronized String createDigest(String wsDocument) {
		String result = null;

		// Hashes the UTF-8 bytes, so the result does not depend on the platform charset.
		result = DigestHelper.digest(StringUtil.getUTF8Bytes(wsDocument));
		return result;
	}

    /**
     * Lets a WSDocumentFileException travel through XSUriFinder methods, which may only throw
     * IOException. getMessage and toString delegate, so the wrapper reads like the wrapped
     * exception.
     */
    protected static class WrappedWSDocException extends IOException {
        WrappedWSDocException(WSDocumentFileException we) {
            m_wsdlException = we;
        }

        public String getMessage() {
            return m_wsdlException.getMessage();
        }

        public String toString() {
            return m_wsdlException.toString();
        }

        public WSDocumentFileException getWrappedException() {
            return m_wsdlException;
        }

        WSDocumentFileException m_wsdlException;
    }

    // This default resolver attempts to use credentials, if any.
    private class CredentialFinder implements XSUriFinder {
        /**
         * Credentials are read from the enclosing reader at call time, not when the finder is
         * created.
         */
        public InputStream getInputStream(String uriString) throws IOException {
			InputStream strm = null;
            try {
		        // Credentials are only supported for http and https
                UriBuilder uriBld = new UriBuilder(uriString);
                String protocol = uriBld.getScheme();
                // The scheme check here ignores case, unlike the registry lookup below.
                if (! (("http".equalsIgnoreCase(protocol)) || ("https".equalsIgnoreCase(protocol)))) {
                    // Refusing other schemes while credentials are set means credentials are not
                    // silently ignored.
                    if (m_credentials != null) {
                        String msg = txtMgr.getFormatted("protocol-not-http", protocol);
                        throw new WrappedWSDocException(new WSDocumentFileException(msg));
                    }
                    // Use a finder registered for the protocol, otherwise open the URL directly
					ProtocolFinder pFinder = null;
					// TreeMap.get(null) throws, so a URI without a scheme skips the registry.
					// java.net.URL then rejects it with an IOException that is passed through.
					if (protocol != null) {
						pFinder = (ProtocolFinder) m_protocolFinders.get(protocol);
                    }
					// Check for registered finder
					if (pFinder != null)
						strm = pFinder.getInputStream(uriString);
					else {
						// Fallback for any scheme the JVM's URL handlers support.
						URL url = new URL(uriString);
						strm = url.openStream();
                    }
                } else {
					URI uri = uriBld.getUri();
					// http and https always go through the helper, even if a finder is registered
					// for them. No timeout is passed.
					strm = WSDocumentCredHelper.getDocumentStream(uri, m_credentials);
                }
            } catch (IOException e) {
                // This catch must come first so that WrappedWSDocException, itself an IOException,
                // is not wrapped a second time by the generic catch.
                throw e;
            } catch (TransportException e) {
                // Transport failures get the Txpt subtype so callers can tell network errors from
                // other file errors.
                String msg = getMessageForWrappedException(e, uriString);
                throw new WrappedWSDocException(new WSDocumentFileTxptException(msg, e));
            } catch (WSDocumentFileException we) {
                // Also catches WSDocumentAuthException from the helper, which keeps its type
                // inside the wrapper.
                throw new WrappedWSDocException(we);
            } catch (Exception e) {
                String msg = getMessageForWrappedException(e, uriString);
                throw new WrappedWSDocException(new WSDocumentFileException(msg, e));
            }

            return strm;
        }

        /**
         * Same scheme rules as getInputStream. TransportException is not handled separately here,
         * so it reaches the generic catch and becomes a plain WSDocumentFileException.
         */
        public XSUriResource getResource(String uriString) throws IOException {
            XSUriResource res;

            try {
		        // Credentials are only supported for http and https
                UriBuilder uriBld = new UriBuilder(uriString);
                String protocol = uriBld.getScheme();
                if (! (("http".equalsIgnoreCase(protocol)) || ("https".equalsIgnoreCase(protocol)))) {
                    if (m_credentials != null) {
                        String msg = txtMgr.getFormatted("protocol-not-http", protocol);
                        throw new WrappedWSDocException(new WSDocumentFileException(msg));
                    }
                    // Use a finder registered for the protocol, otherwise open the URL directly
                    ProtocolFinder pFinder = null;
                    if (null != protocol) {
                        pFinder = (ProtocolFinder) m_protocolFinders.get(protocol);
                    }
					// Check for registered finder
                    InputStream strm;
                    if (pFinder != null) {
                        strm = pFinder.getInputStream(uriString);
                    } else {
                        URL url = new URL(uriString);
                        strm = url.openStream();
                    }
					// Non-HTTP sources give no charset, so the encoding is null.
					res = new XSUriResourceSimple(uriString, null, strm);
                } else {
                    URI uri = uriBld.getUri();
					// Zero means no read timeout.
					res = WSDocumentCredHelper.getResource(uri, m_credentials, 0);
                }
            } catch (IOException e) {
                throw e;
            } catch (WSDocumentFileException we) {
                throw new WrappedWSDocException(we);
            } catch (Exception e) {
                String msg = getMessageForWrappedException(e, uriString);
                throw new WrappedWSDocException(new WSDocumentFileException(msg, e));
            }

            return res;
        }
    }

    /**
     * Exceptions that can be raised, usually due to file I/O errors
     */
    public static class WSDocumentFileException extends Exception {

        /**
         * Create a WSDocumentFileException
         *
         * @param msg Message describing the exception
         */
        public WSDocumentFileException(String msg) {
            super(msg);
        }

        public WSDocumentFileException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * WSDocumentFile TXPT Exceptions
     */
    public static class WSDocumentFileTxptException extends WSDocumentFileException {

        /**
         * @param msg
         */
        public WSDocumentFileTxptException(String msg) {
            super(msg);
        }

        public WSDocumentFileTxptException(String s, Throwable cause) {
            super(s, cause);
        }
    }

    /**
     * Exceptions raised for authorization errors
     */
    public static class WSDocumentAuthException extends WSDocumentFileException {

        /**
         * @param msg
         */
        WSDocumentAuthException(String msg) {
            // Package-private constructor: only code in this package can raise it.
            super(msg);
        }
    }

    /**
     * Create an error list entry using the current text manager by
     * looking up the msgID.
     * See the reportErrorWithID(severity, atNode, rootCause, txtMgr, msgID, params)
     * method for more info.
     *
     * @param severity
     * @param atNode
     * @param rootCause
     * @param msgID
     * @param params
     */
    public void reportErrorWithID(ErrorList.Severity severity,
                            Node atNode,
                            Throwable rootCause,
                            String msgID,
                            Object[] params) {

        // Messages come from the format-specific manager returned by getTextManager().
        reportErrorWithID(severity, atNode, rootCause, getTextManager(), msgID, params);
    }

    /**
     * Create an error list entry by looking up the msgID
     * using the specified text manager.  If found, it expands the message tokens by the
     * supplied params.  It then reports the error using the looked up message.
     *
     * @param severity
     * @param atNode
     * @param rootCause
     * @param txtMgr
     * @param msgID
     * @param params
     */
    public void reportErrorWithID(ErrorList.Severity severity,
                            Node atNode,
                            Throwable rootCause,
                            TextManager txtMgr,
                            String msgID,
                            Object[] params) {

        // An unknown message ID is reported as ERROR whatever severity was requested. The original
        // node, cause and params are dropped.
        String msg = txtMgr.getStringOrNull(msgID);

        if (msg == null) {
            // Captures the stack of the caller that used the unknown ID.
            Throwable t = new Throwable();

            // The message ID was not found in the text manager
            errorList.reportError(ErrorList.ERROR, null, t,
                errors.getText("WSDocument-errorList-reportError"),
                new Object[] {msgID });
        } else {
            errorList.reportError(severity, atNode, rootCause, msg, params);
        }
    }


    public void reportErrorWithID(ErrorList.Severity severity, Node atNode, Throwable rootCause, String msgID, Object obj) {
        // A single parameter is wrapped in a one-element array.
        reportErrorWithID(severity, atNode, rootCause, msgID, new Object[]{obj});
    }

    public void reportErrorWithID(ErrorList.Severity severity, Node atNode, Throwable rootCause, String msgID) {
        // Passes an empty array, not null, when there are no parameters.
        reportErrorWithID(severity, atNode, rootCause, msgID, new Object[] {});
    }

    /**
     * Report an error when a required attribute is missing from a file
     *
     * @param parent
     * @param missingAttr
     */
    public void reportReqAttrMissing(Element parent, String missingAttr) {
        // Identifies the element by namespace and local name. getLocalName() is null for elements
        // created with DOM Level 1 methods.
        QName qname = new QName(parent.getNamespaceURI(), parent.getLocalName());

        // Looked up in Package.errors, not in getTextManager().
        reportErrorWithID(ErrorList.ERROR, parent, null,
            Package.errors,
            "req-attr-missing", new Object[] {missingAttr, qname});
    }

    public void reportReqElementMissing(Element parent, String missingElement) {
        QName qname = new QName(parent.getNamespaceURI(), parent.getLocalName());

        reportErrorWithID(ErrorList.ERROR, parent, null,
            Package.errors,
            "req-elm-missing", new Object[] {missingElement, qname});
    }

    /**
     * Get the list of errors that occurred while reading the file.
     *
     */
    public ErrorList getErrors() {
            return errorList;
    }


    /**
     * Check if any errors occurred while reading the file.
     *
     */
    public boolean hasErrors() {
            return errorList.hasErrors();
    }

    /**
     * Check if errors occurred.  Throw an exception if they did.
     *
     * @throws java.lang.IllegalStateException If read() hasn't been invoked or
     * if errors occured
     */
    protected void checkErrors() {
        // Done with errors throws, done without errors passes, in progress passes, and not yet
        // started throws.
        if (m_readDone) {
            if (hasErrors()) {
                throw new IllegalStateException(errors.getText("WSDocument-Illegal-Exception4", new Object[] {getFileType(), getFileName()}));
            }
        } else if (!m_readStarted) {
            throw new IllegalStateException(errors.getText("WSDocument-Illegal-Exception5", new Object[] {getFileType()}));
        }
    }


    /**
     * Check if the subclass can be read again, i.e. ensure readDone
     * is not true.
     *
     * @throws java.lang.IllegalStateException If the read has already been done
     */
    protected void checkRead() {
        // A reader reads only once; after setReadDone this throws.
        if (m_readDone) {
            throw new IllegalStateException(errors.getText("WSDocument-Illegal-Exception6"));
    	}
    }

    /**
     * Register a protocol handler for URIs of a particular protocol type. To
     * register a handler for https, the URI could be "https://server/...".
     * <code>
     * WSDLReader.registerProtocolHandler("https", new MyHttpsFinder());
     * </code>
	 * The registered class of URI obtaining objects is used to retrieve resources.
     *
     * @param protocol The protocol to set up the handler for.
     * @param finder Implementation of the ProtocolFinder interface corresponding to this protocol.
     */
    public static void registerProtocolHandler(String protocol, ProtocolFinder finder) {
        // Global to all readers, and a later registration for the same protocol replaces the
        // earlier one. The default CredentialFinder consults the registry only for schemes other
        // than http and https.
        m_protocolFinders.put(protocol, finder);
    }

    /**
     * Call this method when the read has completed.
     */
    protected void setReadDone() {
            // After this, checkRead throws and checkErrors reports any collected errors.
            m_readDone = true;
    }

    /**
     * Get a text manager to use for error messages.  The "use" text manager
     * may be specific to a particular version of file format.
     *
     * @return The text manager to use
     */
    public abstract TextManager getTextManager();

    /**
     * Return a default credential finder.  There may be application-specific
     * reasons for replacing this.
     *
     * @return The default credential finder
     */
    public XSUriFinder getCredentialFinder() {
        // Returns a new instance on every call. It reads this reader's credentials each time it
        // fetches.
        return new CredentialFinder();
    }
}
