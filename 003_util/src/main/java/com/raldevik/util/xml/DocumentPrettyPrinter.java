package com.raldevik.util.xml;

import com.raldevik.util.StringUtil;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Pretty printer class for Document objects.
 * This class makes a StringBuffer that contains text that looks like
 * the contents of a XML document. The output looks indented to make
 * nested elements stand out.
 * <p>
 * The document can be a W3C Document or a W3C Node.
 * <p>
 * You can also pass all or part of the XML string to this class. The XML
 * string is parsed into a DOM and that DOM is then formatted as was said above.
 * <p>
 * The default indent size is 4 spaces. <br>
 * You can change this via the setLevelSpacing() method, which sets the number
 * of spaces per nested level.
 * <p>
 * The default line prefix is "". <br>
 * You can change this to something nice via the setPrefix() method, which
 * sets the string that will be repeated at the start of each line. A flag
 * controls whether the string will be placed *before* the level spacing or
 * *after* the level spacing.
 * <p>
 * The overall size of a line comes from the line prefix plus the indent size.
 * You could choose either default value, or set both. The code doesn't try
 * to limit text to any size.
 */

public class DocumentPrettyPrinter
{
/**
 * The platform line separator is used, so output bytes differ between operating systems.
 */
private static final String NL = System.getProperty("line.separator");

private Node           docNode         = null;
private int            spacesPerLevel  = 4;
private String         linePrefix      = "";
private boolean        prefixIsAfterSpaces = false;
/**
 * One buffer is shared by every recursion level and rebuilt at the start of each call. Any caller
 * that needs its own indent after recursing must copy it first.
 */
private StringBuffer   indent          = new StringBuffer();
private boolean        trimText        = true;
private boolean        concise         = true;
private boolean        xmlDecl         = true;
private boolean        trimCDATANodes  = true;
private boolean        sortAttributes  = false;
private boolean        tightComments   = false;
private boolean        dbg             = false;

public DocumentPrettyPrinter()
{
	// nothing yet...
}

public DocumentPrettyPrinter(Node node)
{
	setDocument(node);
}

public DocumentPrettyPrinter(String xml) throws SAXException, IOException
{
	setDocument(xml);
}

public DocumentPrettyPrinter(Reader reader) throws SAXException, IOException
{
	setDocument(reader);
}

/**
 * The main method just formats the first file on the command line.
 * The formatted file will be written to the second command line arg or the
 * output goes to STDOUT (when no outfile is designated).
 */
public static void main(String[] args) throws Exception
{
	if (args.length < 1 || args.length > 2)
	{
		System.out.println("usage : DocumentPrettyPrinter inFile [outFile]");
		return;
	}
	
	DocumentPrettyPrinter pp = new DocumentPrettyPrinter();
	FileInputStream in = new FileInputStream(args[0]);
	DocumentInstance doc;
	try
	{
		doc = DocumentInstanceFactory.create(in, false);
	}
	finally
	{
		in.close();
	}
	pp = new DocumentPrettyPrinter(doc.getDOM());
	if (args.length < 2)
		System.out.println(pp.toString());
	else
	{
		Writer out = new OutputStreamWriter(new FileOutputStream(args[1]), "UTF-8");
		out.write(pp.toString());
		out.close();
	}
}

public static String SimplePrint(Node n)
{
	DocumentPrettyPrinter pp = new DocumentPrettyPrinter(n);
	return pp.toString();
}

public void setDocument(Node node)
{
	docNode = node;
}

public void setDocument(String xml) throws SAXException, IOException
{
	setDocument(new StringReader(xml));
}

public void setDocument(Reader reader) throws SAXException, IOException
{
	DocumentInstance newDoc = DocumentInstanceFactory.createNoWS(new InputSource(reader));
	setDocument(newDoc.getDOM());
}

public void setPrefix(String prefix, boolean placeAfterSpaces)
{
	// A null prefix is treated as no prefix.
	linePrefix = (prefix == null) ? "" : prefix;
	prefixIsAfterSpaces = placeAfterSpaces;
}

public void setLevelSpacing(int levelSpacing)
{
	// A negative spacing is clamped to 0, which removes indentation but keeps the prefix.
	spacesPerLevel = (levelSpacing < 0) ? 0 : levelSpacing;
}

public void setTrimText(boolean trim)
{
	trimText = trim;
}

public void setConcise(boolean _concise)
{
	concise = _concise;
	// Concise forces trimming on, so setTrimText(false) only takes effect if it is called after
	// setConcise(true).
	if (concise)
		trimText = true; // concise means simple text contents are inlined
}

public void setTrimCDATANodes(boolean _trimCDATANodes)
{
	trimCDATANodes = _trimCDATANodes;
}

public void setXMLDeclaration(boolean _xmlDecl)
{
	xmlDecl = _xmlDecl;
}

public void setDebug(boolean debug)
{
	dbg = debug;
}

public void setSortAttributes(boolean sortAttrs)
{
	sortAttributes = sortAttrs;
}

public void setTightComments(boolean _tight)
{
	tightComments = _tight;
}

@Override
public String toString()
{
	return toStringBuffer().toString();
}

public StringBuffer toStringBuffer()
{
	return nodeToStringBuffer(docNode);
}

public void appendTo(StringBuffer buf)
{
	// Unlike toString(), this never writes the XML declaration, whatever setXMLDeclaration() says.
	nodeToStringBuffer(docNode, buf, 0);
}

private StringBuffer nodeToStringBuffer(Node n)
{
	StringBuffer s = new StringBuffer(65536);
	if (xmlDecl)
	{
		s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		s.append(NL);
	}
	nodeToStringBuffer(n, s, 0);
	return s;
}

private void nodeToStringBuffer(Node n, StringBuffer s, int lev)
{
	indent.setLength(0);
	// For example, with lev 2, 4 spaces per level and prefix "# ", the indent is "# " followed by
	// 8 spaces, or 8 spaces then "# " when the prefix goes after the spaces.
	for (int i = (lev*spacesPerLevel); i > 0; i--)
		indent.append(' ');
	if (prefixIsAfterSpaces)
		indent.append(linePrefix);
	else
		indent.insert(0, linePrefix);
	
	// A null node prints a placeholder line instead of throwing.
	if (n == null)
	{
		if (dbg) s.append("[NUL DOC ]:");
		s.append(indent);
		s.append("NULL DOCUMENT");
		s.append(NL);
	}
	else if (n.getNodeType() == Node.TEXT_NODE)
	{
		String t = ((CharacterData)n).getData();
		if (t != null)
		{
			boolean outputIt = true;
			if (trimText)
			{
				t = t.trim();
				// With trimming on, whitespace-only text nodes disappear entirely.
				outputIt = (t.length() > 0);
			}
			if (outputIt)
			{
				if (dbg) s.append("[TXT NOD]:");
				s.append(indent);
				outputText(s, t);
				s.append(NL);
			}
		}
	}
	else if (n.getNodeType() == Node.COMMENT_NODE)
	{
		String t = ((Comment)n).getData();
		if (t != null)
		{
			boolean outputIt = true;
			if (outputIt)
			{
				if (tightComments)
					t = StringUtil.wrapText(t, 80, spacesPerLevel, lev+1, false, 1);
				if (dbg) s.append("[COM NOD]:");
				s.append(NL);
				s.append(indent);
				s.append("<!--");
				// Comment data is written without escaping.
				s.append(t);
				// When the comment ends with a line break, the closing --> is indented to line up
				// with the opening.
				if (t != null && t.length() > 0)
				{
					char lastChar = t.charAt(t.length()-1);
					if (lastChar == '\n' || lastChar == '\r')
						s.append(indent);
				}
				s.append("-->");
				s.append(NL);
				if (!tightComments)
					s.append(NL);
			}
		}
	}
	else if (n.getNodeType() == Node.CDATA_SECTION_NODE)
	{
		String t = ((CharacterData)n).getData();
		if (t != null)
		{
			boolean outputIt = true;
			if (trimText)
			{
				t = t.trim();
				outputIt = (t.length() > 0);
			}
			if (outputIt)
			{
				if (dbg) s.append("[CDATA_TXT NOD]:");
				s.append(indent);
				s.append(XMLUtils.createCDATA(t));
				s.append(NL);
			}
		}
	}
	else
	{
		boolean isDoc = (n.getNodeType() == Node.DOCUMENT_NODE);
		
		// This is kept because recursing into children overwrites the shared indent buffer, and
		// the end tag needs this level's indent.
		String origIndent = indent.toString();
		if (!isDoc) // don't put the element tag when handling the document
		{
			if (dbg) s.append("[BEG TAG]:");
			s.append(indent);
			s.append("<");
			s.append(n.getNodeName());
			if (n.hasAttributes())
			{
				NamespaceResolver active = null;
				int serial = 0;
				NamedNodeMap attrs = n.getAttributes();
				// The TreeMap orders attributes by qualified name. The same key put twice keeps
				// only the last value.
				SortedMap sortedAttrs = (sortAttributes ? (SortedMap) new TreeMap() : null);
				for (int i = 0; i < attrs.getLength(); i++)
				{
					Node attr = attrs.item(i);
					String ns = attr.getNamespaceURI();
					String name = attr.getNodeName();
					// Attributes written unchanged are those with no namespace, those whose name
					// already has a prefix, and the default xmlns declaration.
					if (ns == null || name.indexOf(':') >= 0 || name.equals("xmlns"))
					{
						if (sortAttributes)
							sortedAttrs.put(name, attr.getNodeValue());
						else
							outputAttr(s, name, attr.getNodeValue());
					}
					else
					{
						// namespaced attribute without a prefix -- see if there is an
						// in-scope prefix mapping for its namespace.
						if (active == null)
							active = XMLUtils.getNamespacesForElement(n);
						String prefix = null;
						// The first in-scope prefix bound to the namespace is used.
						Iterator nsMapIter = active.getMappings();
						while (prefix == null && nsMapIter.hasNext())
						{
							Map.Entry me = (Map.Entry) nsMapIter.next();
							if (ns.equals(me.getValue()))
								prefix = (String) me.getKey();
						}
						if (prefix == null)
						{
							// Candidate prefixes pref_1, pref_2 and so on are tried, skipping any
							// already bound in scope. A declaration for the chosen one is then
							// written.
							do { prefix = "pref_" + (++serial); }
							while (active.getNamespaceForPrefix(prefix) != null);
							String nqname = "xmlns:" + prefix;
							if (sortAttributes)
								sortedAttrs.put(nqname, ns);
							else
								outputAttr(s, nqname, ns);
						}
						
						String qname = prefix + ':' + name;
						if (sortAttributes)
							sortedAttrs.put(qname, attr.getNodeValue());
						else
							outputAttr(s, qname, attr.getNodeValue());
					}
				}
				
				if (sortAttributes)
				{
					Iterator sortedIter = sortedAttrs.entrySet().iterator();
					while (sortedIter.hasNext())
					{
						Map.Entry attr = (Map.Entry) sortedIter.next();
						outputAttr(s, (String) attr.getKey(), (String) attr.getValue());
					}
				}
			}
			
			if (concise)
			{
				// try to figure out if this entry only has simple contents
				boolean hasNoContents = false;
				boolean hasSimpleContents = false;
				String textContents = null;
				if (n.hasChildNodes())
				{
					Node n1 = n.getFirstChild();
					Node n2 = n.getLastChild();
					// A lone text child is inlined only if its trimmed text is non-empty and has
					// no newline. Multi-line text falls through to full output.
					if (n1 == n2 && (n1.getNodeType() == Node.TEXT_NODE))
					{
						CharacterData t = (CharacterData) n1;
						textContents = t.getData();
						if (textContents != null)
						{
							textContents = textContents.trim();
							if (textContents.length() == 0)
								hasNoContents = true;
							else if (textContents.indexOf('\n') < 0)
								hasSimpleContents = true;
						}
						else hasNoContents = true;
					}
					else if (n1.getNodeType() == Node.TEXT_NODE)
					{
						StringBuffer text = new StringBuffer();
						// Leading text siblings are concatenated untrimmed. The content counts as
						// simple only if every child is text, and an empty concatenation counts as
						// no content.
						while (n1 != null &&
							   (n1.getNodeType() == Node.TEXT_NODE))
						{
							String data = n1.getNodeValue();
							if (data != null)
								text.append(data);
							n1 = n1.getNextSibling();
						}
						textContents = text.toString();
						if (textContents.length() == 0)
							hasNoContents = true;
						if (n1 == null)
							hasSimpleContents = true;
					}
				}
				else hasNoContents = true;
				
				// Empty content is written as a self-closing tag, and the method returns here
				// without reaching the child loop.
				if (hasNoContents)
				{
					s.append("/>");
					s.append(NL);
					return;
				}
				else if (hasSimpleContents)
				{
					s.append(">");
					outputText(s, textContents);
					s.append("</");
					s.append(n.getNodeName());
					s.append(">");
					s.append(NL);
					return;
				}
			}
			
			// Every child must be a CDATA section. An element with no children also takes this
			// path, and any children are not recursed into.
			if (trimCDATANodes)
			{
				boolean hasOnlyCDATAChildren = true;
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				{
					if (c.getNodeType() != Node.CDATA_SECTION_NODE)
						hasOnlyCDATAChildren = false;
				}
				if (hasOnlyCDATAChildren)
				{
					String nodeString = XMLUtils.getNodeString(n);
					s.append(">");
					s.append(XMLUtils.createCDATA(nodeString));
					s.append("</");
					s.append(n.getNodeName());
					s.append(">");
					s.append(NL);
					return;
				}
			}
			
			s.append(">");
			s.append(NL);
			// Children go one level deeper. The document node skips this, so its children stay at
			// level 0.
			lev++;
		}
		for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling())
			nodeToStringBuffer(child, s, lev);
		if (!isDoc) // don't put the element tag when handling the document
		{
			lev--;
			if (dbg) s.append("[END TAG]:");
			s.append(origIndent);
			s.append("</");
			s.append(n.getNodeName());
			s.append(">");
			s.append(NL);
		}
	}
}

public static void outputText(StringBuffer s, String text)
{
	// The text must be non-null, unlike in outputAttrValue, which skips a null value.
	int n = text.length();
	for (int i = 0; i < n; ++i)
	{
		char ch = text.charAt(i);
		
		String charRef = getTextEntityRef(ch);
		if (charRef != null)
		{
			s.append('&');
			s.append(charRef);
			s.append(';');
		}
		else
			s.append(ch);
	}
}

public static void outputAttr(StringBuffer s, String attrName, String attrValue)
{
	s.append(" ");
	s.append(attrName);
	s.append("=\"");
	outputAttrValue(s, attrValue);
	s.append("\"");
}

public static void outputAttrValue(StringBuffer s, String text)
{
	if (text != null)
	{
		int n = text.length();
		for (int i = 0; i < n; ++i)
		{
			char ch = text.charAt(i);
			
			String charRef = getAttrEntityRef(ch);
			if (charRef != null)
			{
				s.append('&');
				s.append(charRef);
				s.append(';');
			}
			else
				s.append(ch);
		}
	}
}

/**
 * Text escapes only &, < and >. Quotes are left as is because they are legal in element content.
 */
public static String getTextEntityRef(int ch) {
    switch (ch) {
    case '&':
        return "amp";
    case '<':
        return "lt";
    case '>':
        return "gt";
    default:
        return null;
    }
}

/**
 * Attribute values escape both quote kinds, & and <, but not >.
 */
public static String getAttrEntityRef(int ch) {
    switch (ch) {
    case '"':
        return "quot";
    case '&':
        return "amp";
    case '\'':
        return "apos";
    case '<':
        return "lt";
    default:
        return null;
    }
}

}
