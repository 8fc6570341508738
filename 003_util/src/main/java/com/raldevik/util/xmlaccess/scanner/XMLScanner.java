package com.raldevik.util.xmlaccess.scanner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A forward-only XML scanner over the JDK's StAX reader. External entities and DTDs are not
 * read, CDATA sections are reported apart from text, and adjacent text is reported as one
 * CHARACTERS event. Parse errors come out as SAXParseExceptions with their line and column.
 */
public class XMLScanner {

	private static final XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
	static {
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		factory.setProperty("http://java.sun.com/xml/stream/properties/report-cdata-event", Boolean.TRUE);
		factory.setXMLResolver((publicId, systemId, base, namespace) -> new ByteArrayInputStream(new byte[0]));
	}

	private final InputSource src;
	private final XMLStreamReader reader;
	private InputStream opened;
	private boolean mixedContent = true;
	/** True while the reader already stands on the event that next() returns. */
	private boolean fetched = true;
	/** The merged text of the current CHARACTERS event. */
	private String text;

	/**
	 * Opens the scanner on the character stream, the byte stream or the system id of src, in
	 * that order. When src names no encoding, the one in the XML prolog, or else the one
	 * detected from the bytes, is stored into it.
	 */
	public XMLScanner(InputSource src) throws IOException, SAXException {
		this.src = src;
		try {
			synchronized (factory) {
				if (src.getCharacterStream() != null) {
					reader = factory.createXMLStreamReader(src.getSystemId(), src.getCharacterStream());
				} else {
					InputStream in = src.getByteStream();
					if (in == null)
						in = opened = new URL(src.getSystemId()).openStream();
					reader = (src.getEncoding() != null)
						? factory.createXMLStreamReader(in, Encoding.toJava(src.getEncoding()))
						: factory.createXMLStreamReader(src.getSystemId(), in);
				}
			}
		} catch (XMLStreamException e) {
			if (opened != null) {
				try {
					opened.close();
				} catch (IOException ignored) {
					// the parse error is reported instead
				}
			}
			throw toSAXException(e);
		}
		if (src.getEncoding() == null) {
			String encoding = reader.getCharacterEncodingScheme();
			if (encoding == null && src.getCharacterStream() == null)
				encoding = reader.getEncoding();
			src.setEncoding(encoding);
		}
	}

	/**
	 * With mixed content off, text that is only white space is not reported.
	 */
	public void setMixedContent(boolean mixedContent) {
		this.mixedContent = mixedContent;
	}

	/**
	 * Moves to the next event and returns its XMLStreamConstants code; the first is
	 * START_DOCUMENT, the last END_DOCUMENT.
	 */
	public int next() throws IOException, SAXException {
		try {
			while (true) {
				int event = fetched ? reader.getEventType() : reader.next();
				fetched = false;
				text = null;
				if (event != XMLStreamConstants.CHARACTERS && event != XMLStreamConstants.SPACE)
					return event;
				StringBuilder run = new StringBuilder(reader.getText());
				while ((event = reader.next()) == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.SPACE)
					run.append(reader.getText());
				fetched = true;
				text = run.toString();
				if (mixedContent || text.trim().length() > 0)
					return XMLStreamConstants.CHARACTERS;
			}
		} catch (XMLStreamException e) {
			throw toSAXException(e);
		}
	}

	/** The text of the current CHARACTERS, CDATA or COMMENT event. */
	public String getText() {
		return (text != null) ? text : reader.getText();
	}

	/** The reader, for the names, attributes and namespaces of the current element event. */
	public XMLStreamReader getReader() {
		return reader;
	}

	public void close() {
		try {
			reader.close();
			if (opened != null)
				opened.close();
		} catch (XMLStreamException | IOException e) {
			// nothing more is read
		}
	}

	private SAXException toSAXException(XMLStreamException e) throws IOException {
		if (e.getNestedException() instanceof IOException)
			throw (IOException) e.getNestedException();
		Location at = e.getLocation();
		return new SAXParseException(e.getMessage(), src.getPublicId(), src.getSystemId(),
			(at == null) ? -1 : at.getLineNumber(), (at == null) ? -1 : at.getColumnNumber(), e);
	}
}
