package com.raldevik.util.xmlaccess;

import com.raldevik.util.ByteOutputStream;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.utils.XMLUtils;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements an "identity transformation" on the underlying DOM and performs
 * any necessary manipulation on serialization. That is, this transformer copies
 * the contents of a DOM (or possibly a subnode of the DOM) to another DOM object without
 * making any changes to the contents.
 * </p>
 * @invisible
 */
class IdentityTransformerImpl extends AbstractXSLTTransformer implements IdentityTransformer
{
	/**
	 * Constructor.
	 */
	IdentityTransformerImpl()
	{
		// No namespace fixup on serialization by default.
		this(false);
	}
	
	/**
	 * Constructor.
	 */
	IdentityTransformerImpl(boolean fixupNamespace)
	{
		m_oform = new OutputFormat();
		m_oform.setPreserveSpace(true);

		m_serializer = new XMLSerializer(m_oform);
		// The fixupNamespace flag is handed straight to the serializer's namespace handling.
		m_serializer.setNamespaces(fixupNamespace);
		
		m_props = new Properties();
		
		// These defaults only reach the OutputFormat in setupOutputFormat, which runs before every
		// serialization.
		m_props.setProperty("omit-xml-declaration", "no");
		m_props.setProperty("encoding", "UTF-8");
		m_props.setProperty("indent", "off");
	}
	
	public Node transform(Node node) throws TransformerException
	{
		return doTransform(node, null, null);
	}
	
	Node doTransform(Node node, DocumentFinder finder, Map params) throws TransformerException
	{
		Document doc = DocumentInstanceFactory.newDocument();
		
		Node toCopy = node;

		// For a document, only its document element is copied. Other top-level nodes such as
		// comments are left out.
		if (node instanceof Document)
		{
			Document doca = (Document)node;
			toCopy = doca.getDocumentElement();
		}

		// The node is imported into the new document, so the source tree is not attached to the
		// result.
		doc.appendChild(XMLUtils.importNode(toCopy, doc));
		return doc;
	}
	
	public DocumentInstance transformToDocument (Node source) throws TransformerException
	{
		return doTransformToDocument(source, null, null);
	}

	DocumentInstance doTransformToDocument (
		Node			source,
		DocumentFinder	finder,
		Map				params)
		throws TransformerException
	{
		// The cast holds because transform returns the new Document from doTransform.
		return DocumentInstanceFactory.create((Document)transform(source), false);
	}
	
	public InputStream transformToStream(Node node) throws TransformerException
	{
		return doTransformToStream(node, null, null);
	}

	InputStream doTransformToStream(Node node, DocumentFinder finder, Map params) throws TransformerException
	{
		ByteOutputStream bos = new ByteOutputStream();
		serialize(inputNode(node), bos, null);
		return bos.getInputStream();
	}

	public byte[] transformToBytes(Node node) throws TransformerException
	{
		return doTransformToBytes(node, null, null);
	}

	byte[] doTransformToBytes(Node node, DocumentFinder finder, Map params) throws TransformerException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		serialize(inputNode(node), bos, null);
		return bos.toByteArray();
	}

	public String transformToString(Node node) throws TransformerException
	{
		return doTransformToString(node, null, null);
	}

	String doTransformToString(Node node, DocumentFinder finder, Map params) throws TransformerException
	{
		StringWriter writer = new StringWriter();
		serialize(inputNode(node), null, writer);
		return writer.toString();
	}

	private void serialize(Node node, OutputStream out, Writer writer)
		throws TransformerException
	{												
		// The serializer and output format are instance fields reset on every call. One instance
		// used from several threads therefore needs setSynchronized(true).
		if (m_sync)
		{
			synchronized(this)
			{
				// Exactly one of out and writer is expected to be non-null; a null out selects the
				// writer path.
				if(out != null)
				{
					doSerialize(node, out);
				}
				else
				{
					doSerialize(node, writer);
				}
			}
		}
		else
		{		
			if(out != null)
			{
				doSerialize(node, out);
			}
			else
			{
				doSerialize(node, writer);
			}
		}	
	}
		
	private void doSerialize(Node node, OutputStream out)
		throws TransformerException
	{
		// The properties are re-applied on each call, so changes made since the last serialization
		// take effect.
		setupOutputFormat();
		
		try
		{
			m_serializer.setOutputByteStream(out);
			switch(node.getNodeType())
			{
				case Node.ELEMENT_NODE:
				{
					m_serializer.serialize((Element)node);
					break;
				}
				case Node.DOCUMENT_NODE:
				{
					m_serializer.serialize((Document)node);
					break;
				}
				case Node.DOCUMENT_FRAGMENT_NODE:
				{
					m_serializer.serialize((DocumentFragment)node);
					break;
				}

				// Other node types, such as text or attributes, write only their value, encoded
				// with the "encoding" property, with no markup. A null or empty value writes
				// nothing.
				default: {
					String result = node.getNodeValue();
					if ((result != null) && result.length() > 0 ) {
				    	byte buf[] = result.getBytes(m_props.getProperty("encoding"));
				    	out.write(buf);
					}				
				}				
			}
	    }
	    catch (IOException ex)
	    {
			// Failures, including an unsupported encoding name, reach the caller as a
			// TransformerException carrying only the original exception's text.
			throw new TransformerException (ex.toString());
	    }
	}

	private void doSerialize(Node node, Writer writer)
		throws TransformerException
	{
		setupOutputFormat();

		try
		{
			m_serializer.setOutputCharStream(writer);
			switch(node.getNodeType())
			{
				case Node.ELEMENT_NODE:
				{
					m_serializer.serialize((Element)node);
					break;
				}
				case Node.DOCUMENT_NODE:
				{
					m_serializer.serialize((Document)node);
					break;
				}
				case Node.DOCUMENT_FRAGMENT_NODE:
				{
					m_serializer.serialize((DocumentFragment)node);
					break;
				}

				default: {
					// On the writer path the value is written as characters; no encoding is
					// applied.
					String result = node.getNodeValue();
					if ((result != null) && result.length() > 0 ) {
				    	writer.write(result);
					}								
				}
			}
	    }
	    catch (IOException ex)
	    {
			throw new TransformerException (ex.toString());
	    }
	}

	private void setupOutputFormat()
	{
		// set the output format based on the properties
		Iterator iter = m_props.keySet().iterator();
		
		while (iter.hasNext())
		{
			String prop = (String) iter.next();

			if (prop.equals("encoding"))
			{
				m_oform.setEncoding(m_props.getProperty(prop));
			}
			else if (prop.equals("indent"))
			{   
				// Only "on" or "yes" turn indenting on; any other value turns it off. Indenting
				// and preserving space are kept opposite.
				boolean indentOn = 
					((String)m_props.getProperty(prop)).equals("on") ||
					((String)m_props.getProperty(prop)).equals("yes");					
				
				m_oform.setIndenting(indentOn);
				m_oform.setPreserveSpace(!indentOn);	
			}
			else if (prop.equals("omit-xml-declaration"))
			{
				// Only "yes" omits the declaration; any other value keeps it.
				m_oform.setOmitXMLDeclaration(((String)m_props.getProperty(prop)).equals("yes"));
			}
			else if (prop.equals("cdata-section-elements"))
			{
				// Names are split on single spaces or tabs, so two adjacent separators yield an
				// empty name.
				String[] names = ((String)m_props.getProperty(prop)).trim().split("[ \t]");
				
				// The representation of an element in cdata-section-elements is its "fully qualified" name.
                // that is, it looks like this:			
				//	<xsl:output
        		//		method="xml"
        		//		encoding="utf-8"
        		//		cdata-section-elements
				//				="this.prefix1:three {this.uri1}four {this.uri2}five" />
				// In xalan, this is then converted, based on the current namespace context, to 
				// what they call a "real qname" which is like what Xerces expects to get.
				//		self::this.prefix1:three self::{this.uri1}four self::{this.uri2}five
				//
				// In other words, we've got a bit of work to do because Xerces expects names like       
				//		aUri^localName aUri2^localName2
				//
				// That is, they expect the namespace uri followed by ^ followed by the local name.
				// We're going to take the encoded names found in the XML, look for any that
				// aren't just simple names, and convert those to the weird Xerces specific format.
				// In order to do that reliably, we have to be able to tell where the namespace uri 
				// ends, and that can be figured out if it doesn't itself contain "}".
				// 
				String xercesNames[] = new String[names.length];
				for(int i=0;i<names.length;i++)
				{
					String name = names[i];
					if(!name.startsWith("{"))
					{
						// local name, so we don't have to do any translation
						xercesNames[i] = name;
					}
					else
					{
						// first character is "{", so the uri goes up to the "}". find it.
						int endCurly = name.indexOf('}',1);
						// A name starting with "{" must contain "}", otherwise substring throws
						// StringIndexOutOfBoundsException. Example: "{urn:x}b" has the "}" at 6,
						// giving "urn:x^b".
						xercesNames[i] = name.substring(1,endCurly) + "^" + name.substring(endCurly+1);

					
					}
				}
				m_oform.setCDataElements(xercesNames);
			}
		}
	
	}
	
    /** Set the output properties for the IdentityTransformerImpl object. These properties
      * are logical XSL-transformer properties, not QNames.
      *
      * @param oformat  The properties to be set, where the keys and values
	  * are strings.
      * @throws IllegalArgumentException, ClassCastException
      */
	public void setOutputProperties(Properties oformat) throws IllegalArgumentException
	{
		// Only keys held directly in oformat are copied; its defaults are not. Existing properties
		// not named here stay in effect.
		Iterator iter = (oformat.keySet()).iterator();
		
		while(iter.hasNext())
		{
			String prop = (String)iter.next();
			setOutputProperty(prop, oformat.getProperty(prop));
		}
	}

    /**
      * Get a copy of the output properties for the IdentityTransformerImpl object.
      *
      * @return A copy of the currently in-effect output properties.
	  */
	public Properties getOutputProperties(){
		// A copy is returned, so changes to it do not affect this transformer.
		return(Properties)m_props.clone();
	}

	 /** 
      * Set an output property.
      *
      * @param name A non-null String that specifies an output
      * property name.
      *
      * @param value The non-null string value of the output property.
      *
      * @throws IllegalArgumentException
      */
	public void setOutputProperty(String name, String value) throws IllegalArgumentException{
		// Properties can be replaced but never removed.
		m_props.setProperty(name, value);
	}

    /** 
      * Get an output property that is in effect for the
      * IdentityTransformerImpl object.
      *
      * @param name A non-null String that specifies an output
      * property name.
      *
      * @return The string value of the output property, or null
      * if no property was found.
      */
	public String getOutputProperty(String name) throws IllegalArgumentException
	{
		return m_props.getProperty(name);
	}

	/*
	 * @see XSLTTransformer#setSynchronized(boolean)
	 */
	public void setSynchronized(boolean sync)
	{
		m_sync = sync;
	}
   	  		
	private static boolean _apDoNotTranslate;
	private boolean m_sync = false;
	private XMLSerializer m_serializer;
	private OutputFormat m_oform;
	private Properties m_props;
	
}
