/*
 * Encodes an XML infoset as a FastInfoset bit stream. It works either from a DOM tree through put,
 * which recurses with putElement, or from a streaming sequence of beginDocument, beginElement,
 * addNamespaceAttribute, addAttribute, write* and endElement calls, closed by endDocument or
 * close. Every production writes its bits through one shared BitOutputStream, and each production
 * asserts the bit position within the octet where it expects to start, so the prefix bits written
 * by a caller must leave the stream exactly there. Repeated strings and qualified names are
 * replaced by 1-based indexes from IndexMap tables, and those tables live for the whole
 * serializer.
 */
package com.raldevik.util.fastinfoset;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds both the per-document vocabulary tables and the flags of the streaming element state
 * machine, so one instance serializes at most one document.
 */
public class FastInfosetSerializer extends FastInfoSetBase {

    /**
     * The same BitOutputStream the base class holds in bitstrm, kept with its concrete type so the
     * bit-level put methods can be called without casting each time.
     */
    private BitOutputStream strm;

    /**
     * Constructor which wraps the given OutputStream in a BitOutputStream.
     */
    public FastInfosetSerializer(OutputStream strm) {
        // The superclass receives the BitOutputStream wrapper, so every later write, including the
        // header, goes through bit-level buffering over the caller's stream.
        super(new BitOutputStream(strm));
        // The cast holds because the constructor itself just passed a BitOutputStream to super.
        this.strm = (BitOutputStream) this.bitstrm;
    }

    /**
     * openedDoc is set by beginDocument and never cleared, and closedDoc makes endDocument run
     * only once, which keeps the header and the terminator to one each per serializer.
     */
    private boolean openedDoc;
    private boolean closedDoc;
    /**
     * Namespace declarations given to addNamespaceAttribute wait here until the current element's
     * open tag is written, because they must precede the element name in the stream.
     */
    private List deferredNSAttrs = new ArrayList();
    /**
     * Name of the element most recently begun through beginElement, written lazily by
     * writeElementName once attributes start or the open tag is finished.
     */
    private QualifiedName elmName;
    /**
     * These four flags track how far the open tag of the current streamed element has been
     * written: indicator bit, element name, attribute list opened, attribute list terminated.
     * beginElement resets all four.
     */
    private boolean wroteElementName;
    private boolean wroteAttributeIndicator;
    private boolean openedAttrs;
    private boolean closedAttrs;
    /**
     * Count of elements begun with beginElement and not yet ended. DOM elements written by
     * putElement do not change it, and a value above zero means a streamed open tag may still need
     * finishing before any child.
     */
    private int elementDepth;

    /**
     * A plain flag for callers. Inside this class only beginElement touches it, and it clears it
     * on every call.
     */
    private boolean rootObject;
    public boolean isRootObject() { return rootObject; }
    public void setRootObject(boolean rootObject) { this.rootObject = rootObject; }

    /**
     * Creates the lookup tables used for the string and name indexes.
     */
    private IndexMap initStringMap() { return new IndexMap(); }
    /**
     * Seeds a table with one predefined string, which therefore gets index 1, so the first string
     * added later gets index 2.
     */
    private IndexMap initStringMap(String prefix) {
        IndexMap retval = initStringMap();
        retval.addEntry(prefix);
        return retval;
    }
    private IndexMap initMap() { return new IndexMap(); }

    /**
     * Declares all the maps.  Note that "xml" is an assumed pre-defined prefix,
     * as is the "http://www.w3.org/XML/1998/namespace" namespace uri.
     */
    private IndexMap prefixes = initStringMap("xml");
    /**
     * With "xml" at index 1 in prefixes and the XML namespace URI at index 1 here, both are
     * written as index references the first time they occur.
     */
    private IndexMap namespaceURIs = initStringMap(NAMESPACE_SPACE);
    private IndexMap localNames = initStringMap();
    private IndexMap otherNcnames = initStringMap();
    private IndexMap otherURIs = initStringMap();
    private IndexMap attrValues = initStringMap();
    private IndexMap characterChunks = initStringMap();
    private IndexMap otherStrings = initStringMap();
    /**
     * The element and attribute name tables are keyed by QualifiedName objects rather than
     * strings, so a repeat hit depends on QualifiedName equality, and element and attribute names
     * are numbered independently.
     */
    private IndexMap elementNames = initMap();
    private IndexMap attrNames = initMap();

    public void close() throws IOException {
        // Writes the terminator if the document is still open. A serializer that never called
        // beginDocument gets an IllegalStateException from endDocument here before the stream is
        // closed.
        if( !closedDoc ) endDocument();
        strm.close();
    }

    /**
     * Given a single XML Node, encodes a corresponding FastInfoset fragment.
     */
    public void put( Node node ) throws IOException {
        // Node types not listed, such as entity references or document types, fall through and
        // write nothing apart from the final flush.
        switch( node.getNodeType() ) {
        case Node.ATTRIBUTE_NODE:
            putAttr( ((Attr) node) );
            break;

        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
            {
                String str = node.getNodeValue();
                if( str != null && str.length() > 0 ) {
                    // Inside a streamed element the text needs the open tag finished and the text
                    // prefix bits written first. At depth zero the chunk is written directly, so
                    // the caller must already have the stream at the chunk's starting bit.
                    if( elementDepth > 0 ) beginText( false );
                    putCharacterChunk( node.getNodeValue() );
                }
            }
            break;

        case Node.DOCUMENT_NODE:
            putDocument( (Document) node );
            break;

        case Node.ELEMENT_NODE:
            // When called inside a streamed element, the DOM element becomes its child: the
            // parent's open tag is closed, the stream is padded to bit 1 and a 0 bit is written,
            // which puts it at bit 2 where putElement asserts.
            if( elementDepth > 0 ) {
                finishElementOpenTag();
                skipToBit( 1 );
                strm.putBit( 0 ); // Attributes
            }
            putElement( (Element) node );
            break;

        case Node.PROCESSING_INSTRUCTION_NODE:
            if( elementDepth > 0 ) {
                finishElementOpenTag();
                skipToBit( 1 );
                // Eight-bit prefix that introduces a processing instruction as child content. From
                // bit 1 it lands back on bit 1, where putProcessingInstruction asserts. The
                // comment case below uses the same scheme with its own prefix.
                strm.putBits( 0x0E1, 8 );
            }
            putProcessingInstruction( new ProcessingInstruction( (org.w3c.dom.ProcessingInstruction) node ) );
            break;

        case Node.COMMENT_NODE:
            if( elementDepth > 0 ) {
                finishElementOpenTag();
                skipToBit( 1 );
                strm.putBits( 0x0E2, 8 );
            }
            putComment( node.getNodeValue() );
            break;

        }

        // Each put pushes out whatever the bit buffer can emit, so output appears after every node
        // rather than only at close.
        strm.flush();
    }

    private void putDocument( Document doc ) throws IOException {
        // Because beginDocument rejects a second call, a Document can only be put into a
        // serializer that has not yet begun a document, and endDocument then closes it, so no
        // streaming calls can follow.
        beginDocument();
        putElement( doc.getDocumentElement() );
        endDocument();
    }

    /**
     * Writes the document header. May only be called once per stream.
     */
    public void beginDocument() throws IOException {
        // The header ends with a single DTD bit, which leaves the stream at bit 2, where
        // putElement's assert expects the root element to begin.
        if( openedDoc ) throw new IllegalStateException( "Already serialized a document to this stream." );
        // HEADER: c0
        strm.putBits( MAGIC, 16 );

        // HEADER: c1
        strm.putBits( VERSION_1, 16 );

        // HEADER: c2
        strm.putBits( 0, 8 ); // No additional data

        // Header: c3
        strm.putBit( 0 ); // No DTD

        // Set only after all header bits are written, so a failing write leaves the flag false.
        openedDoc = true;
    }

    public boolean isInDocument() { return openedDoc; }

    public void endDocument() throws IOException {
        // endDocument may be called several times after the first success, but only after
        // beginDocument, and only when every streamed beginElement has a matching endElement.
        if( !openedDoc ) throw new IllegalStateException( "No document started." );
        if( closedDoc ) return;

        if( elementDepth != 0 ) throw new IllegalStateException( "Must call endElement for each beginElement, element depth still " + elementDepth );

        // BODY: c5
        strm.putBits( 0xF, 4 ); // Terminator

        // Flushing here pushes out the four terminator bits so that the final octet reaches the
        // stream.
        strm.flush();

        closedDoc = true;
    }

    /**
     * The XML namespace URI that namespaceURIs is seeded with at index 1.
     */
    private static final String NAMESPACE_SPACE = "http://www.w3.org/XML/1998/namespace";

    /**
     * putElement_c3: Attributes? NamespaceDeclaration* QualifiedName Attribute* ChildElementOrContent* EI
     */
    private void putElement( Element elm ) throws IOException {
        // ========================== c3
        String entry = "putElement_c3";
        // putElement runs with the stream at bit 2. The caller has padded to bit 1 and written the
        // one-bit child or root prefix.
        assertAtBit( entry, 2 );

        // Check and put attributes
        NamedNodeMap attrList = elm.getAttributes();
        List attrs = new ArrayList();
        List namespaceAttrs = new ArrayList();
        // In the DOM, xmlns declarations appear among the attributes. They are split out because
        // they are written as namespace declarations before the element name, not as attributes
        // after it.
        for( int i = 0; i < attrList.getLength(); i++ ) {
            Node node = attrList.item( i );
            if( "http://www.w3.org/2000/xmlns/".equals( node.getNamespaceURI() ) ) namespaceAttrs.add( node );
            else attrs.add( node );
        }

        // ========================== Attributes?
        strm.putBit( attrs.size() > 0 ? 1 : 0 );

        // ========================== NamespaceDeclaration*
        if( namespaceAttrs.size() > 0 ) {
            // A six-bit marker opens the declaration list, each declaration gets its own six-bit
            // prefix that ends at bit 7 where putNamespaceAttr asserts, and the ten-bit terminator
            // lets the element name begin at bit 3, where putQualifiedElementName asserts.
            strm.putBits( 0x038, 6 );
            // ... write the namespace decls
            for( int i = 0; i < namespaceAttrs.size(); i++ ) {
                strm.putBits( 0x033, 6 );
                putNamespaceAttr( new NamespaceAttr( (Attr) namespaceAttrs.get( i ) ) );
            }
            strm.putBits( 0x3C0, 10 );
        }

        {
            // ==================== QualifiedName
            putQualifiedElementName( new QualifiedName( elm ), true );
            // With no ordinary attributes nothing is written here, matching the 0 indicator bit.
            // Otherwise each attribute gets a one-bit prefix and the list ends with a four-bit
            // terminator.
            if( attrs.size() > 0 ) {
                for( int i = 0; i < attrs.size(); i++ ) {
                    // From bit 1 after the element name, this bit moves the stream to bit 2, where
                    // putAttr asserts.
                    strm.putBits( 0, 1 ); // Prefix 1 0
                    putAttr( (Attr) attrs.get( i ) );
                }
                strm.putBits( 0xF, 4 ); // Terminator
            }
        }

        // ========================= ChildElementOrContent*
        for( Node child = elm.getFirstChild(); child != null; child = child.getNextSibling() ) {
            // Children are encoded in document order. Other node types, including entity
            // references, are skipped and produce no output.
            switch( child.getNodeType() ) {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                String str = child.getNodeValue();
                if( str != null && str.length() > 0 ) {
                    // Text is padded to bit 1 and given a two-bit prefix, ending at bit 3 for
                    // putCharacterChunk. Empty or null text writes nothing at all, since an empty
                    // chunk is rejected further down.
                    skipToBit( 1 );
                    strm.putBits( 0x2, 2 );
                    putCharacterChunk( str );
                }
                break;

            case Node.ELEMENT_NODE:
                // A child element goes through the same path as the root: pad to bit 1, write one
                // bit, then recurse at bit 2. Recursion depth follows the DOM depth.
                skipToBit( 1 );
                strm.putBit( 0 ); // No attributes
                putElement( (Element) child );
                break;

            case Node.COMMENT_NODE:
                // Comments and processing instructions use an eight-bit prefix from bit 1, so
                // their bodies start at bit 1 again.
                skipToBit( 1 );
                strm.putBits( 0x0E2, 8 );
                putComment( child.getNodeValue() );
                break;

            case Node.PROCESSING_INSTRUCTION_NODE:
                skipToBit( 1 );
                strm.putBits( 0x0E1, 8 );
                putProcessingInstruction( new ProcessingInstruction( (org.w3c.dom.ProcessingInstruction) child ) );
                break;
            }
        }

        // ========================= EI
        strm.putBits( 0x0F, 4 );
    }

    /**
     * Batches up attributes of an element. If this method is used, it MUST be used with either
     * writeText() or writeXXX() methods.
     */
    public int beginElement( String prefix, String namespaceURI, String localName ) throws IOException {
        // Starting a nested element first completes the parent's open tag, because the parent's
        // name and attribute list must be in the stream before any child.
        String entry = "putElement_c3";
        if( elementDepth > 0 ) {
            finishElementOpenTag();
            skipToBit( 1 );
            strm.putBit( 0 ); // Attributes
        }
        assertAtBit( entry, 2 );
        closedAttrs = false;
        openedAttrs = false;
        wroteElementName = false;
        wroteAttributeIndicator = false;
        this.elmName = new QualifiedName( prefix, namespaceURI, localName );
        rootObject = false;
        // Returns the new depth, for example 3 for the third nested element. Passing that value to
        // endElement(int) later closes this element and everything still open inside it.
        return ++elementDepth;
    }

    public void addNamespaceAttribute( String prefix, String namespaceURI ) throws IOException {
        // Must be called before the first addAttribute, write call, child beginElement or
        // endElement of the element it belongs to. Declarations added after the open tag is
        // written stay queued and go out with the next element's open tag.
        deferredNSAttrs.add( new NamespaceAttr( prefix, namespaceURI ) );
    }

    /**
     * Writes the same declaration list layout as putElement and then empties the queue, so each
     * declaration is emitted once.
     */
    private void writeNSAttrs() throws IOException {
        // ========================== NamespaceDeclaration*
        if( deferredNSAttrs.size() > 0 ) {
            strm.putBits( 0x038, 6 );
            // ... write the namespace decls
            for( Iterator nsIt = deferredNSAttrs.iterator(); nsIt.hasNext(); ) {
                strm.putBits( 0x033, 6 );
                putNamespaceAttr( (NamespaceAttr) nsIt.next() );
            }
            strm.putBits( 0x3C0, 10 );
        }
        deferredNSAttrs.clear();
    }

    /**
     * Runs on the first addAttribute only. It writes the remaining parts of the open tag in stream
     * order: indicator bit, namespace declarations, then the element name.
     */
    private void beginAttrs() throws IOException {
        if( openedAttrs ) throw new IllegalStateException( "Already started attributes for element" );
        // Setting openedAttrs before writing the indicator makes writeAttributeIndicator emit 1,
        // which tells the reader an attribute list follows the name.
        openedAttrs = true;
        writeAttributeIndicator();
        writeNSAttrs();
        if( !wroteElementName ) writeElementName();
    }

    private void writeAttributeIndicator() throws IOException {
        if( wroteAttributeIndicator ) throw new IllegalStateException( "Already wrote attribute indicator for element " + elmName );
        // Writes 1 if attributes were opened and 0 otherwise. Writing it twice for one element
        // throws, so attributes cannot be added once the open tag has been finished by content or
        // a child.
        strm.putBit( openedAttrs ? 1 : 0 );
        wroteAttributeIndicator = true;
    }

    private void endAttrs() throws IOException {
        if( !openedAttrs ) throw new IllegalStateException( "Attrs never opened for element" );
        // Four-bit terminator of the attribute list. closedAttrs keeps finishElementOpenTag from
        // writing it a second time.
        strm.putBits( 0xF, 4 );
        closedAttrs = true;
    }

    public void addAttribute( String prefix, String namespaceURI, String localName, String value ) throws IOException {
        // The first attribute of an element writes the whole open tag up to the name. Later
        // attributes only append.
        if( !openedAttrs ) beginAttrs();

        // ====================== Prefix 1 0
        strm.putBits( 0, 1 );
        // Each attribute gets a one-bit prefix and then its name and value from bit 2, like the
        // DOM path in putElement.
        QualifiedName qname = new QualifiedName( prefix, namespaceURI, localName );
        putAttr( qname, value );

    }

    /**
     * The flag records that the name is in the stream, so finishElementOpenTag and beginAttrs do
     * not write it again.
     */
    private void writeElementName() throws IOException {
        putQualifiedElementName( elmName, true );
        wroteElementName = true;
    }

    private void finishElementOpenTag() throws IOException {
        // If nothing of the open tag is written yet, which means there are no attributes, the
        // indicator is 0 and the queued declarations and name follow. If attributes were written,
        // only the list terminator is still missing.
        if( !wroteElementName ) {
            if( !wroteAttributeIndicator ) writeAttributeIndicator();
            writeNSAttrs();
            writeElementName();
        } else if( openedAttrs && !closedAttrs ) endAttrs();
    }

    public void endElement() throws IOException {
        if( elementDepth <= 0 ) throw new IllegalStateException( "No element begun" );
        // Completing the open tag first means an element with no content and no attributes still
        // gets its indicator, declarations and name before the end marker.
        finishElementOpenTag();

        // ========================= EI
        strm.putBits( 0x0F, 4 );
        // Only elements begun with beginElement are counted, so endElement cannot close elements
        // written by putElement.
        elementDepth--;
    }

    public void endElement( int level ) throws IOException {
        // Ends elements from the innermost outward until depth drops below level. For example, at
        // depth 3 endElement(2) closes two elements and leaves depth 1, and endElement(4) throws.
        if( elementDepth < level ) throw new IllegalStateException( "Trying to endElement(" + level + ") when only " + elementDepth + " nested elements recorded." );
        while( elementDepth >= level ) endElement();
    }

    /**
     * Text requires a streamed element to be open. After the open tag is finished, the stream is
     * padded to bit 1 and given a two-bit text prefix, which ends at bit 3.
     */
    private void beginText( boolean encodingAlgorithm ) throws IOException {
        if( elementDepth <= 0 ) throw new IllegalStateException( "No element begun" );
        finishElementOpenTag();

        skipToBit( 1 );
        strm.putBits( 0x2, 2 );
        // Typed values add two more zero bits, so they start at bit 5, where the putEncodedString*
        // methods assert. Plain text stays at bit 3 for putCharacterChunk.
        if( encodingAlgorithm ) strm.putBits( 0x0, 2 );
    }

    public void writeText( String data ) throws IOException {
        // Null or empty text is dropped without touching the stream. Sending it on would reach
        // putCharacterChunk, which rejects empty content.
        if( data == null || data.length() == 0 ) return;

        beginText( false );
        putCharacterChunk( data );
    }

    /**
     * Each typed writer opens a text child in encoded form and then writes the value through the
     * matching algorithm and octet production. Two consecutive calls produce two separate text
     * children.
     */
    public void writeBoolean( boolean value ) throws IOException {
        beginText( true );
        putEncodedStringBoolean( value );
    }

    public void writeShort( short value ) throws IOException {
        beginText( true );
        putEncodedStringShort( value );
    }

    public void writeInt( int value ) throws IOException {
        beginText( true );
        putEncodedStringInt( value );
    }

    public void writeLong( long value ) throws IOException {
        beginText( true );
        putEncodedStringLong( value );
    }

    public void writeFloat( float value ) throws IOException {
        beginText( true );
        putEncodedStringFloat( value );
    }

    public void writeDouble( double value ) throws IOException {
        beginText( true );
        putEncodedStringDouble( value );
    }

    private void skipToBit( int bit ) throws IOException {
        // Pads with zero bits to the requested position, with the gap taken modulo 8. For example,
        // if getCurrentBit reports 5 and the target is 1, then (1 - 5) & 7 = 4 zero bits are
        // written. At the target already, nothing is written.
        int skip = (bit - strm.getCurrentBit()) & 7;
        if( skip > 0 ) strm.putBits( 0, skip );
    }

    /**
     * Encodes an Attr.  Note that within the DOM, "xmlns" namespaced attributes aren't
     * actually treated as attributes, so must be intercepted in the calling scope.
     *
     * attr_c4: QualifiedName valueString
     */
    private void putAttr( Attr v ) throws IOException {
        // The DOM Attr supplies both the name, through QualifiedName, and the value string.
        putAttr( new QualifiedName( v ), v.getValue() );
    }

    private void putAttr( QualifiedName qname, String value ) throws IOException {
        // ========================== c4
        String entry = "putAttr_c4";
        // Starts at bit 2, after the one-bit attribute prefix. The name is indexed in attrNames,
        // and the value is indexed in attrValues, so repeated attribute values are also sent as
        // indexes.
        assertAtBit( entry, 2 );

        // Encode the name
        putQualifiedName( qname, false );

        // Encode the value
        putNonIdentifyingString( value, attrValues );
    }

    /**
     * ========================== putProcessingInstruction_c5.
     *
     * <pre>
     * processingInstruction_c5: [nonidentifyingString valueString target]
     * </pre>
     */
    private void putProcessingInstruction( ProcessingInstruction node ) throws IOException {
        String entry = "putProcessingInstruction_c5";
        assertAtBit( entry, 1 );

        // Make the target
        putIdentifyingString( node.getTarget(), otherNcnames );

        // Make the data
        putNonIdentifyingString( node.getContent(), null );
    }

    /**
     * ========================== putUnexpandedEntityReference_c6.
     *
     * <pre>
     * unexpandedEntityReference_c6: [attr.base valueString [attr.id valueString [identifyingString nameString]]]
     * </pre>
     */
    private void putUnexpandedEntityReference( UnexpandedEntityReference v ) throws IOException {
        String entry = "putUnexpandedEntityReference_c6";
        assertAtBit( entry, 7 );

        String base = v.getSystemID();
        String id = v.getSystemID();

        strm.putBit( base == null ? 0 : 1 );
        strm.putBit( id == null ? 0 : 1 );
        putIdentifyingString( v.getName(), otherNcnames );
        if( base != null ) putIdentifyingString( base, otherURIs );
        if( id != null ) putIdentifyingString( id, otherURIs );
    }

    /**
     * =========================== putCharacterChunk_c7. Only chunks of 3 to 64 characters are recorded
     * in the character chunk table; empty content is rejected.
     *
     * <pre>
     * characterChunk_c7: [nonidentifyingChunk characters characters / nonidentifyingChunk characters identifyingString characters]
     * </pre>
     */
    private void putCharacterChunk( String chars ) throws IOException {
        String entry = "putCharacterChunk_c7";
        assertAtBit( entry, 3 );

        // Make the data
        int len = chars.length();
        if( len == 0 ) throw new IllegalStateException( "FastInfoset does not allow empty content" );
        // For example, "hi" (length 2) and a 100-character string are passed with no table and
        // always written literally, while "hello" is added on first use and sent as an index from
        // then on.
        putNonIdentifyingChunk( chars, (len >= 3 && len <= 64) ? characterChunks : null );
    }

    /**
     * ============================== putComment_c8.
     *
     * <pre>
     * comment_c8: [nonidentifyingString valueString comment]
     * </pre>
     */
    private void putComment( String comment ) throws IOException {
        // Comment text is passed with no table, so every comment is written literally and never
        // indexed.
        String entry = "putComment_c8";
        assertAtBit( entry, 1 );
        putNonIdentifyingString( comment, null );
    }

    /**
     * ========================== putDTD_c9.
     *
     * <pre>
     * dtd_c9: [attr.base valueString [attr.id valueString [PIs]]]
     * </pre>
     */
    private void putDTD( DTD dtd ) throws IOException {
        String entry = "putDTD_c9";
        assertAtBit( entry, 7 );

        String base = dtd.getSystemID();
        String id = dtd.getSystemID();

        strm.putBit( base == null ? 0 : 1 );
        strm.putBit( id == null ? 0 : 1 );

        if( base != null ) putIdentifyingString( base, otherURIs );
        if( id != null ) putIdentifyingString( id, otherURIs );

        // Iterate over the list
        List list = dtd.getProcessingInstructions();
        for( int i = 0; list != null && i < list.size(); i++ ) {
            strm.putBits( 0x0E1, 8 );
            ProcessingInstruction pi = (ProcessingInstruction) list.get( i );
            putProcessingInstruction( pi );
        }

        strm.putBits( 0xF, 4 );

    }

    /**
     * ========================== putUnparsedEntity_c10.
     *
     * <pre>
     * unparsedEntity_c10: [attr.base valueString [attr.id valueString [attr.pid valueString [identifyingString nameString [identifyingString base identifyingString id [identifyingString nameString]]]]]]
     * </pre>
     */
    private void putUnparsedEntity( UnparsedEntity entity ) throws IOException {
        String entry = "putUnparsedEntity_c10";
        assertAtBit( entry, 8 );
        String pid = entity.getSystemID();

        strm.putBit( pid == null ? 0 : 1 );

        putIdentifyingString( entity.getName(), otherNcnames );
        putIdentifyingString( entity.getSystemID(), otherURIs );
        if( pid != null ) putIdentifyingString( pid, otherURIs );
        putIdentifyingString( entity.getNotationName(), otherNcnames );
    }

    /**
     * ========================== putNotation_c11.
     *
     * <pre>
     * notation_c11: [attr.base valueString [attr.id valueString attr.name valueString [identifyingString base identifyingString id]]]
     * </pre>
     */
    private void putNotation( Notation v ) throws IOException {
        String entry = "putNotation_c11";
        assertAtBit( entry, 7 );
        String pid = v.getSystemID();
        String sid = v.getSystemID();

        strm.putBit( pid == null ? 0 : 1 );
        strm.putBit( sid == null ? 0 : 1 );

        putIdentifyingString( v.getName(), otherNcnames );
        if( pid != null ) putIdentifyingString( pid, otherURIs );
        if( sid != null ) putIdentifyingString( sid, otherURIs );
    }

    /**
     * putNamespaceAttr_c12
     *
     * <pre>
     * namespaceAttr_c12: [attr.id valueString [identifyingString prefix identifyingString namespaceName]]
     * </pre>
     */
    private void putNamespaceAttr( NamespaceAttr v ) throws IOException {
        String entry = "putNamespaceAttr_c12";
        assertAtBit( entry, 7 );

        // Get the strings
        String prefix = v.getPrefix();
        String namespaceName = v.getNamespaceURI();
        if( "".equals( prefix ) ) prefix = null;
        if( "".equals( namespaceName ) ) namespaceName = null;

        // From bit 7, two presence bits reach bit 1. A null or empty prefix or namespace is
        // recorded only by its bit and is not written.
        strm.putBit( prefix == null ? 0 : 1 );
        strm.putBit( namespaceName == null ? 0 : 1 );

        if( prefix != null ) putIdentifyingString( prefix, prefixes );
        if( namespaceName != null ) putIdentifyingString( namespaceName, namespaceURIs );
    }

    /**
     * Any string, such as a prefix, namespace name, local name or other non QName name, that is
     * identified by an index into a string value table.
     *
     * <p>
     * putIdentifyingString_c13: an index if the string is already in the table, otherwise the
     * UTF-8 octets of the string, which is then added to the table.
     */
    private void putIdentifyingString( String str, IndexMap table ) throws IOException {
        String entry = "putIdentifyingString_c13";
        // Starts at bit 1. The 0 or 1 flag bit moves the stream to bit 2, where both putOctets and
        // putInteger assert.
        assertAtBit( entry, 1 );

        // If it's already known
        int index = table.getIndex( str );
        // A new string is written as UTF-8 octets and registered, so its first occurrence is
        // literal and later ones use its index. Because getIndex maps "" to 0, an empty string
        // goes through the index branch.
        if( index < 0 ) {
            strm.putBit( 0 );
            putOctets( str.getBytes( "UTF-8" ) );
            table.addEntry( str );
        } else {
            strm.putBit( 1 );
            putInteger( index );
        }
    }

    /**
     * <ol>
     * putNonIdentifyingString_c14:
     * <li>[nonidentifyingString Prefix Number Number valueLabel]
     * <li>[nonidentifyingString Prefix N Prefix N A EncodedStringOctetLength8 valueString]
     * <li>[nonidentifyingString Prefix N Prefix N A EncodedStringOctetLength32 valueString]
     * </ol>
     */
    private void putNonIdentifyingString( String str, IndexMap table ) throws IOException {
        String entry = "putNonIdentifyingString_c14";
        assertAtBit( entry, 1 );

        // If it's already known
        int index = str.length() == 0 ? 0 : table == null ? -1 : table.getIndex( str );
        if( index >= 0 ) {
            strm.putBit( 1 );
            // From bit 2 the index is written by putOptionalInteger, which encodes 0, the empty
            // string, as seven 1 bits.
            putOptionalInteger( index );
        } else {
            strm.putBit( 0 ); // Prefix
            // The second bit tells the reader whether to add the literal to its own table, which
            // keeps the reader's indexes aligned with the entries added here.
            strm.putBit( table == null ? 0 : 1 ); // Add to table
            putEncodedChunkUtf8( str );
            if( table != null ) table.addEntry( str );
        }
    }

    /**
     * <ol>
     * putNonIdentifyingChunk_c15:
     * <li>[nonidentifyingChunk Prefix Number Number valueLabel]
     * <li>[nonidentifyingChunk Prefix N Prefix N A EncodedChunkOctetLength8 valueString]
     * <li>[nonidentifyingChunk Prefix N Prefix N A EncodedChunkOctetLength32 valueString]
     * </ol>
     */
    private void putNonIdentifyingChunk( String str, IndexMap table ) throws IOException {
        String entry = "putNonIdentifyingString_c15";
        assertAtBit( entry, 3 );

        // If it's already known
        int index = table == null ? -1 : table.getIndex( str );
        if( index >= 0 ) {
            strm.putBit( 1 );
            putChunkIndex( index );
        } else {
            strm.putBit( 0 ); // Prefix
            strm.putBit( table == null ? 0 : 1 ); // Add to table
            putEncodedStringUtf8( str );
            if( table != null ) table.addEntry( str );
        }

    }

    /**
     * ************* QualifiedNames
     *
     * <ol>
     * putNameSurrogate_c16 [identifyingString Prefix Number] [identifyingString Prefix Number identifyingString Prefix Number] [identifyingString Prefix Number
     * identifyingString Prefix Number identifyingString Prefix Number]
     * </ol>
     */
    private void putNameSurrogate( QualifiedName qname ) throws IOException {
        String entry = "putNameSurrogate_c16";
        assertAtBit( entry, 7 );

        String prefix = qname.getPrefix();
        String namespaceURI = qname.getNamespaceURI();

        strm.putBit( prefix == null ? 0 : 1 );
        strm.putBit( namespaceURI == null ? 0 : 1 );

        if( prefix != null ) {
            strm.putBit( 0 );
            putInteger( checkEntryExists( entry, "prefixes", prefixes, prefix ) );
        }

        if( namespaceURI != null ) {
            strm.putBit( 0 );
            putInteger( checkEntryExists( entry, "namespaceURIs", this.namespaceURIs, namespaceURI ) );
        }

        // The local name must already be in the localNames table
        strm.putBit( 0 );
        putInteger( checkEntryExists( entry, "localNames", localNames, qname.getLocalName() ) );

    }

    /**
     * Looks up a string that must already be in the given table; throws an
     * IllegalArgumentException if it is not found.
     */
    private int checkEntryExists( String entry, String domain, IndexMap table, String str ) {
        // Returns the table's index for the string and fails with IllegalArgumentException when it
        // is not present.
        int retval = table.getIndex( str );
        if( retval < 0 ) throw new IllegalArgumentException( MessageFormat.format( "String {0} not found in {1} map in production {2}", new Object[] { str, table, entry } ) );
        return retval;
    }

    /**
     * <ol>
     * putQualifiedName_c17
     * <li>A new name: [identifyingString nonidentifyingString identifyingString]
     * <li>Repeats of an existing name: its index
     * </ol>
     */
    private void putQualifiedName( QualifiedName qname, boolean forElement ) throws IOException {
        String entry = "putQualifiedName_c17";
        // Used for attribute names, entered at bit 2. A known name is written as its index. A new
        // one gets a five-bit literal marker that reaches bit 7, then two presence bits that wrap
        // to bit 1, where each identifying string starts.
        assertAtBit( entry, 2 );

        // forElement selects which name table is used, so the same QualifiedName can have
        // different indexes as an element and as an attribute.
        IndexMap table = forElement ? elementNames : attrNames;
        int index = table.getIndex( qname );
        if( index >= 0 ) {
            putInteger( index );
        } else {
            strm.putBits( 0x1E, 5 ); // Literal name follows

            String prefix = qname.getPrefix();
            String namespaceURI = qname.getNamespaceURI();

            strm.putBit( prefix == null ? 0 : 1 );
            strm.putBit( namespaceURI == null ? 0 : 1 );

            if( prefix != null ) putIdentifyingString( prefix, prefixes );
            if( namespaceURI != null ) putIdentifyingString( namespaceURI, namespaceURIs );
            // The local name is always written, while prefix and namespace URI appear only when
            // their presence bit is 1. Each goes through its own string table, so parts shared
            // between names are still indexed.
            putIdentifyingString( qname.getLocalName(), localNames );

            // Register the name
            table.addEntry( qname );
        }
    }

    private void putQualifiedElementName( QualifiedName qname, boolean forElement ) throws IOException {
        // The element-name form of putQualifiedName, entered at bit 3. The index path uses
        // putNameIndex, which fits that position, and the literal path uses a four-bit marker that
        // reaches bit 7, so the two presence bits again wrap to bit 1.
        String entry = "putQualifiedName_c18";
        assertAtBit( entry, 3 );

        IndexMap table = forElement ? elementNames : attrNames;
        int index = table.getIndex( qname );
        if( index >= 0 ) {
            putNameIndex( index );
        } else {
            // After a literal name is written it is added to the table, so the next element with
            // the same QualifiedName costs only a name index.
            strm.putBits( 0x0F, 4 ); // Literal name follows

            String prefix = qname.getPrefix();
            String namespaceURI = qname.getNamespaceURI();

            strm.putBit( prefix == null ? 0 : 1 );
            strm.putBit( namespaceURI == null ? 0 : 1 );

            if( prefix != null ) putIdentifyingString( prefix, prefixes );
            if( namespaceURI != null ) putIdentifyingString( namespaceURI, namespaceURIs );
            putIdentifyingString( qname.getLocalName(), localNames );

            // Register the element name
            table.addEntry( qname );
        }
    }

    /**
     * putEncodedChunk_short_c19
     */
    private void putEncodedChunkShort( short val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_int_c19";
        // Chunk forms of typed values, entered at bit 3. The two-bit 0x3 tag reaches bit 5, the
        // eight-bit algorithm id keeps it at bit 5, and the octets are written with the chunk
        // length scheme that asserts bit 5. The variants below differ only in algorithm id and
        // value encoder.
        assertAtBit( entry, 3 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 3 );
        putChunkOctets( encodeWithEncodingAlgorithm_Short( entry, val ) );
    }

    private void putEncodedChunkInt( int val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_int_c19";
        assertAtBit( entry, 3 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 4 );
        putChunkOctets( encodeWithEncodingAlgorithm_Int( entry, val ) );
    }

    /**
     * putEncodedChunk_long_c19
     */
    private void putEncodedChunkLong( long val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_long_c19";
        assertAtBit( entry, 3 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 5 );
        putChunkOctets( encodeWithEncodingAlgorithm_Long( entry, val ) );
    }

    private void putEncodedChunkBoolean( boolean val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_boolean_c19";
        assertAtBit( entry, 3 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 6 );
        putChunkOctets( encodeWithEncodingAlgorithm_Boolean( entry, val ) );
    }

    private void putEncodedChunkFloat( float val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_float_c19";
        assertAtBit( entry, 3 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 7 );
        putChunkOctets( encodeWithEncodingAlgorithm_Float( entry, val ) );
    }

    private void putEncodedChunkDouble( double val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_double_c19";
        assertAtBit( entry, 3 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 8 );
        putChunkOctets( encodeWithEncodingAlgorithm_Double( entry, val ) );
    }

    private void putEncodedChunkRANumeric( String val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_RA_c19";
        assertAtBit( entry, 3 );

        // Restricted-alphabet values use the tag 0x2 instead of 0x3, followed by the alphabet id
        // and the nybble-packed octets.
        strm.putBits( 0x2, 2 );
        putAlgorithmId( 1 );
        putChunkOctets( encodeWithRestrictedAphabet_Numeric( entry, val ) );
    }

    private void putEncodedChunkRADateTime( String val ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_RA_c19";
        assertAtBit( entry, 3 );

        strm.putBits( 0x2, 2 );
        putAlgorithmId( 2 );
        putChunkOctets( encodeWithRestrictedAphabet_DateTime( entry, val ) );
    }

    /**
     * putEncodedString_short_c20
     */
    private void putEncodedStringShort( short val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_int_c20";
        // String forms of typed values, entered at bit 5. The two-bit tag reaches bit 7, the
        // algorithm id keeps it at bit 7, and putStringOctets asserts bit 7. Ids 3 to 8 select
        // short, int, long, boolean, float and double.
        assertAtBit( entry, 5 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 3 );
        putStringOctets( encodeWithEncodingAlgorithm_Short( entry, val ) );
    }

    private void putEncodedStringInt( int val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_int_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 4 );
        putStringOctets( encodeWithEncodingAlgorithm_Int( entry, val ) );
    }

    private void putEncodedStringLong( long val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_long_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 5 );
        putStringOctets( encodeWithEncodingAlgorithm_Long( entry, val ) );
    }

    private void putEncodedStringBoolean( boolean val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_boolean_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 6 );
        putStringOctets( encodeWithEncodingAlgorithm_Boolean( entry, val ) );
    }

    private void putEncodedStringFloat( float val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_float_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 7 );
        putStringOctets( encodeWithEncodingAlgorithm_Float( entry, val ) );
    }

    private void putEncodedStringDouble( double val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_double_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x3, 2 );
        putAlgorithmId( 8 );
        putStringOctets( encodeWithEncodingAlgorithm_Double( entry, val ) );
    }

    private void putEncodedStringRANumeric( String val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_RA_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x2, 2 );
        putAlgorithmId( 1 );
        putStringOctets( encodeWithRestrictedAphabet_Numeric( entry, val ) );
    }

    private void putEncodedStringRADateTime( String val ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_RA_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x2, 2 );
        putAlgorithmId( 2 );
        putStringOctets( encodeWithRestrictedAphabet_DateTime( entry, val ) );
    }

    /**
     * ******* Encodings of values according to a <em>hexadecimal</em> encoding.
     */
    private byte[] encodeWithEncodingAlgorithm_Hex( String production, String str ) {
        // Only digits and uppercase A to F are accepted, two per byte. For example, "AB" becomes
        // the single byte 0xAB. Lowercase letters throw IllegalStateException.
        int strlen = str.length();
        NybbleOutputSream nos = new NybbleOutputSream( strlen / 2 );
        for( int i = 0; i < strlen; i++ ) {
            char c = str.charAt( i );
            int nybble;
            if( c >= '0' && c <= '9' ) nybble = c - '0';
            else if( c >= 'A' && c <= 'F' ) nybble = (c - 'A') + 10;
            else throw new IllegalStateException( production + "saw " + c + " in hex string" );
            nos.append( nybble );
        }
        nos.close( false );
        return nos.getBytes();
    }

    /**
     * ******* Encodings of values according to a <em>base 64</em> encoding.
     */
    private byte[] encodeWithEncodingAlgorithm_Base64( String entry, String base64String ) {
        throw new UnsupportedOperationException( "Base 64 enbcoding" );
    }

    /**
     * ******* Encodings of <em>short</em> values according to a <em>binary</em> 16 bit encoding
     */
    private byte[] twoBytes = new byte[2];

    /**
     * The value is written high byte first: 0x1234 becomes 0x12, 0x34. The returned array is this
     * shared field, so its contents are replaced by the next call and must be written out before
     * then.
     */
    private byte[] encodeWithEncodingAlgorithm_Short( String production, short val ) {
        twoBytes[0] = (byte) (val >>> 8);
        twoBytes[1] = (byte) (val & 0xFF);
        return twoBytes;
    }

    /**
     * ******* Encodings of <em>int</em> values according to a <em>binary</em> encoding.
     */
    private byte[] fourBytes = new byte[4];

    /**
     * Big-endian in a shared four-byte buffer, which the float encoding also uses. For example,
     * 0x01020304 becomes 01 02 03 04.
     */
    private byte[] encodeWithEncodingAlgorithm_Int( String entry, int val ) {
        fourBytes[0] = (byte) ((val >>> 24) & 0xFF);
        fourBytes[1] = (byte) ((val >>> 16) & 0xFF);
        fourBytes[2] = (byte) ((val >>> 8) & 0xFF);
        fourBytes[3] = (byte) (val & 0xFF);
        return fourBytes;
    }

    /**
     * ******* Encodings of <em>long</em> values according to a <em>binary</em> encoding.
     */
    private byte[] eightBytes = new byte[8];

    /**
     * Big-endian in a shared eight-byte buffer, which the double encoding also uses, so only one
     * result can be pending at a time.
     */
    private byte[] encodeWithEncodingAlgorithm_Long( String entry, long val ) {
        eightBytes[0] = (byte) ((val >>> 56) & 0xFF);
        eightBytes[1] = (byte) ((val >>> 48) & 0xFF);
        eightBytes[2] = (byte) ((val >>> 40) & 0xFF);
        eightBytes[3] = (byte) ((val >>> 32) & 0xFF);
        eightBytes[4] = (byte) ((val >>> 24) & 0xFF);
        eightBytes[5] = (byte) ((val >>> 16) & 0xFF);
        eightBytes[6] = (byte) ((val >>> 8) & 0xFF);
        eightBytes[7] = (byte) (val & 0xFF);
        return eightBytes;
    }

    /**
     * ******* Encodings of <em>boolean</em> values according to a <em>binary</em> encoding.
     */
    private byte[] oneByte = new byte[1];

    /**
     * true gives 0x30 + 8 = 0x38 and false gives 0x30, returned in a shared one-byte buffer.
     */
    private byte[] encodeWithEncodingAlgorithm_Boolean( String entry, boolean b ) {
        oneByte[0] = (byte) (0x30 + (b ? 8 : 0));
        return oneByte;
    }

    /**
     * ******* Encodings of <em>float</em> values according to a <em>binary</em> encoding.
     */
    private byte[] encodeWithEncodingAlgorithm_Float( String entry, float fval ) {
        // The float's raw IEEE 754 bits are encoded as an int, so the result shares fourBytes with
        // the int encoding.
        return encodeWithEncodingAlgorithm_Int( entry, Float.floatToIntBits( fval ) );
    }

    /**
     * ******* Encodings of <em>double</em> values according to a <em>binary</em> encoding.
     */
    private byte[] encodeWithEncodingAlgorithm_Double( String entry, double dval ) {
        // The double's raw IEEE 754 bits are encoded as a long, sharing eightBytes.
        return encodeWithEncodingAlgorithm_Long( entry, Double.doubleToLongBits( dval ) );
    }

    private byte[] encodeWithEncodingAlgorithm_UUID( String entry, String uuid ) {
        throw new UnsupportedOperationException( "UUID encoding" );
    }

    private byte[] encodeWithEncodingAlgorithm_CDATA( String entry, String str ) throws IOException {
        return str.getBytes( "UTF-8" );
    }

    /**
     * ******* Encodings of values according to a restricted-alphabet <em>date-time</em> encoding.
     */
    private byte[] encodeWithRestrictedAphabet_DateTime( String entry, String val ) {
        // Each character maps to one nybble: digits 0 to 9, and 10 to 14 for the five punctuation
        // characters. Anything else throws IllegalStateException.
        int strlen = val.length();
        // One byte per two characters plus one extra, so the string and the trailing terminator
        // nybble always fit. For example, 4 characters take 3 bytes, the last being 0xF0.
        NybbleOutputSream nos = new NybbleOutputSream( (strlen / 2) + 1 );
        for( int i = 0; i < strlen; i++ ) {
            char c = val.charAt( i );
            int nybble;
            if( c >= '0' && c <= '9' ) {
                nybble = c - '0';
            } else {
                switch( c ) {
                case '-':
                    nybble = 10;
                    break;
                case ':':
                    nybble = 11;
                    break;
                case 'T':
                    nybble = 12;
                    break;
                case 'Z':
                    nybble = 13;
                    break;
                case ' ':
                    nybble = 14;
                    break;
                default:
                    throw new IllegalStateException( entry + "saw " + c + " in date string" );
                }
            }
            nos.append( nybble );
        }
        // The terminator nybble 0xF marks the end of the value, which lets an odd number of
        // characters fill a whole byte.
        nos.close( true );
        return nos.getBytes();
    }

    /**
     * ******* Encodings of values according to a restricted-alphabet <em>numeric</em> encoding.
     */
    private byte[] encodeWithRestrictedAphabet_Numeric( String entry, String val ) {
        // Same packing as the date-time alphabet with its own punctuation set. For example, "12"
        // gives nybbles 1, 2 and the terminator, stored as 0x12 0xF0, and "1.5" gives 0x1C 0x5F.
        int strlen = val.length();
        NybbleOutputSream nos = new NybbleOutputSream( (strlen / 2) + 1 );
        for( int i = 0; i < strlen; i++ ) {
            char c = val.charAt( i );
            int nybble;
            if( c >= '0' && c <= '9' ) {
                nybble = c - '0';
            } else {
                switch( c ) {
                case '-':
                    nybble = 10;
                    break;
                case '+':
                    nybble = 11;
                    break;
                case '.':
                    nybble = 12;
                    break;
                case 'e':
                    nybble = 13;
                    break;
                case ' ':
                    nybble = 14;
                    break;
                default:
                    throw new IllegalStateException( entry + "saw " + c + " in numeric string" );
                }
            }
            nos.append( nybble );
        }
        nos.close( true );
        return nos.getBytes();
    }

    /**
     * putEncodedString_Utf16_c19
     *
     * <pre>
     * encodedString_Utf16_c19: [None 3 0 Utf16Identifier utf16StringChunk]
     * </pre>
     */
    private void putEncodedStringUtf16( String str ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_Utf16_c19";
        assertAtBit( entry, 3 );

        // Writes the two-bit UTF-16 tag from bit 3 and the big-endian UTF-16 octets with the chunk
        // length scheme at bit 5.
        strm.putBits( 0x1, 2 );
        putChunkOctets( str.getBytes( "UTF-16BE" ) );
    }

    /**
     * putEncodedString_Utf8_c19
     *
     * <pre>
     * encodedString_Utf8_c19: [None 3 0 Utf8Identifier utf8StringChunk]
     * </pre>
     */
    private void putEncodedChunkUtf8( String str ) throws IOException {
        // ============================ c19
        String entry = "putEncodedString_Utf8_c19";
        assertAtBit( entry, 3 );

        // Called by putNonIdentifyingString at bit 3. The two zero bits select UTF-8 and lead to
        // putChunkOctets at bit 5.
        strm.putBits( 0x0, 2 );
        putChunkOctets( str.getBytes( "UTF-8" ) );
    }

    /**
     * putEncodedString_Utf16_c20
     *
     * <pre>
     * encodedString_Utf16_c20: [None 5 0 Utf16Identifier utf16StringOctet]
     * </pre>
     */
    private void putEncodedStringUtf16Value( String str ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_Utf16_c20";
        assertAtBit( entry, 5 );

        strm.putBits( 0x1, 2 );
        putStringOctets( str.getBytes( "UTF-16BE" ) );
    }

    /**
     * putEncodedString_Utf8_c20
     *
     * <pre>
     * encodedString_Utf8_c20: [None 5 0 Utf8Identifier utf8StringOctet]
     * </pre>
     */
    private void putEncodedStringUtf8( String str ) throws IOException {
        // ============================ c20
        String entry = "putEncodedString_Utf8_c20";
        assertAtBit( entry, 5 );

        // Called by putNonIdentifyingChunk at bit 5. The two zero bits select UTF-8 and lead to
        // putStringOctets at bit 7.
        strm.putBits( 0x0, 2 );
        putStringOctets( str.getBytes( "UTF-8" ) );
    }

    /**
     * ************* Lengths
     *
     * <pre>
     * length_c21:
     * 1-128: putNumber(1,0,7,1,val)
     * else: putNumber(4,8,20,129,val)
     * </pre>
     */
    private void putLength( int len ) throws IOException {
        // =========================== c21
        String entry = "putLength_c21";
        assertAtBit( entry, 1 );

        // For example, 100 is written as one 0 bit and then 99 in 7 bits. 200 is written as the
        // four bits 1000 and then 200 - 129 = 71 in 20 bits.
        if( len <= 128 ) putNumber( 1, 0x0, 7, 1, len );
        else putNumber( 4, 0x08, 20, 129, len );
    }

    /**
     * ************* Sequences of octets
     *
     * <pre>
     * octets_c22:
     * 1-64: putNumber(1,0,6,1,val)
     * 65-320: putNumber(7,64,8,65,val)
     * else: putNumber(7,96,32,321,val)
     * </pre>
     */
    private void putOctets( byte[] octets ) throws IOException {
        // =========================== c22
        String entry = "putOctets_c22";
        assertAtBit( entry, 2 );

        int len = octets.length;
        // For example, 10 bytes give a 0 bit and then 9 in 6 bits. 100 bytes give the seven-bit
        // prefix for 0x40 and then 35 in 8 bits. The octets always follow the length directly.
        if( len <= 64 ) putNumber( 1, 0x00, 6, 1, len );
        else if( len <= 320 ) putNumber( 7, 0x40, 8, 65, len );
        else putNumber( 7, 0x60, 32, 321, len );

        strm.putBytes( octets );
    }

    /**
     * ************* Sequences of octets for chunks
     *
     * <pre>
     * octets_c23:
     * 1-8: putNumber(1,0,3,1,val)
     * 9-264: putNumber(4,8,8,9,val)
     * else: putNumber(4,12,32,265,val)
     * </pre>
     */
    private void putChunkOctets( byte[] octets ) throws IOException {
        // =========================== c23
        String entry = "putOctets_c23";
        assertAtBit( entry, 5 );

        int len = octets.length;
        // For example, 5 bytes give a 0 bit and then 4 in 3 bits. 20 bytes give the prefix bits
        // 1000 and then 11 in 8 bits.
        if( len <= 8 ) putNumber( 1, 0x00, 3, 1, len );
        else if( len <= 264 ) putNumber( 4, 0x08, 8, 9, len );
        else putNumber( 4, 0x0c, 32, 265, len );

        strm.putBytes( octets );
    }

    /**
     * ************* Sequences of octets for strings
     *
     * <pre>
     * octets_c24:
     * 1-2: putNumber(1,0,1,1,val)
     * 3-258: putNumber(2,2,8,3,val)
     * else: putNumber(2,3,32,259,val)
     * </pre>
     */
    private void putStringOctets( byte[] octets ) throws IOException {
        // =========================== c24
        String entry = "putOctets_c24";
        assertAtBit( entry, 7 );

        int len = octets.length;
        // For example, 2 bytes give a 0 bit and then 1 in one bit. An int's 4 bytes give the bits
        // 10 and then 4 - 3 = 1 in 8 bits.
        if( len <= 2 ) putNumber( 1, 0x00, 1, 1, len );
        else if( len <= 258 ) putNumber( 2, 0x02, 8, 3, len );
        else putNumber( 2, 0x03, 32, 259, len );

        strm.putBytes( octets );
    }

    /**
     * ************* Integers starting at the second bit of an octet.
     *
     * <pre>
     * putInteger
     * 1-64: putNumber(1,0,6,1,val)
     * 65-8256: putNumber(2,2,13,65,val)
     * else: putNumber(3,6,20,8257,val)
     * </pre>
     */
    private void putInteger( int val ) throws IOException {
        // =========================== c25
        String entry = "putInteger_c25";
        assertAtBit( entry, 2 );

        // Indexes start at 1, so the smallest range stores val - 1. For example, 100 gives the
        // bits 10 and then 35 in 13 bits, and 9000 gives the bits 110 and then 743 in 20 bits.
        if( val <= 64 ) putNumber( 1, 0x00, 6, 1, val );
        else if( val <= 8256 ) putNumber( 2, 0x02, 13, 65, val );
        else putNumber( 3, 0x06, 20, 8257, val );
    }

    /**
     * ************* Integers starting at the second bit of an octet, including zero.
     *
     * <pre>
     * putOptionalInteger
     * 0: seven 1 bits
     * else: as putInteger
     * </pre>
     */
    private void putOptionalInteger( int val ) throws IOException {
        // =========================== c26
        String entry = "putInteger_c26";
        assertAtBit( entry, 2 );

        // Zero, used for the empty string, gets its own seven 1 bits. Any other value is encoded
        // as by putInteger.
        if( val == 0 ) strm.putBits( 0x7F, 7 );
        else putInteger( val );
    }

    /**
     * ************* Integers starting at the third bit of an octet.
     *
     * <pre>
     * putNameIndex
     * 1-32: putNumber(1,0,5,1,val)
     * 33-2080: putNumber(3,4,11,33,val)
     * 2081-526368: putNumber(3,5,19,2081,val)
     * else: putNumber(10,768,20,526369,val)
     * </pre>
     */
    private void putNameIndex( int val ) throws IOException {
        // =========================== c27
        String entry = "putInteger_c27";
        assertAtBit( entry, 3 );

        // For example, index 1 is written as a 0 bit and five 0 bits, and index 40 is written as
        // the bits 100 and then 7 in 11 bits.
        if( val <= 32 ) putNumber( 1, 0x00, 5, 1, val );
        else if( val <= 2080 ) putNumber( 3, 0x04, 11, 33, val );
        else if( val <= 526368 ) putNumber( 3, 0x05, 19, 2081, val );
        else putNumber( 10, 0x300, 20, 526369, val );
    }

    /**
     * ************* Integers starting at the fourth bit of an octet.
     *
     * <pre>
     * putChunkIndex
     * 1-16: putNumber(1,0,4,1,val)
     * 17-1040: putNumber(3,4,10,17,val)
     * 1041-263184: putNumber(3,5,18,1041,val)
     * else: putNumber(9,384,20,263185,val)
     * </pre>
     */
    private void putChunkIndex( int val ) throws IOException {
        // =========================== c28
        String entry = "putInteger_c28";
        assertAtBit( entry, 4 );

        // For example, index 20 is written as the bits 100 and then 20 - 17 = 3 in 10 bits.
        if( val <= 16 ) putNumber( 1, 0x00, 4, 1, val );
        else if( val <= 1040 ) putNumber( 3, 0x04, 10, 17, val );
        else if( val <= 263184 ) putNumber( 3, 0x05, 18, 1041, val );
        else putNumber( 9, 0x180, 20, 263185, val );
    }

    /**
     * ************* Encoding algorithm or restricted alphabet index.
     *
     * <pre>
     * putAlgorithmId
     * putNumber(0,0,8,1,val)
     * </pre>
     */
    private void putAlgorithmId( int val ) throws IOException {
        // =========================== c29
        String entry = "putInteger_c29";
        assertAtBit( entry, 5, 7 );

        // No prefix bits. The id is stored minus one in a full 8 bits, so algorithm id 4 is
        // written as 3.
        putNumber( 0, 0x00, 8, 1, val );
    }

    /**
     * ********** Writes hi bits of lo as a prefix, then (val - min) in the given number of bits.
     */
    private void putNumber( int hi, int lo, int bits, int min, int val ) throws IOException {
        // hi is the number of prefix bits taken from lo, and hi = 0 writes no prefix. The value is
        // then stored relative to the smallest value its range covers.
        if( hi > 0 ) strm.putBits( lo, hi );
        strm.putBits( val - min, bits );
    }

    /**
     * Maps an object to its 1-based index, returning 0 for the empty string and -1 if it is unknown.
     */
    private static class IndexMap extends HashMap {
        IndexMap() { super(); }

        int addEntry( Object obj ) {
            // Indexes count from 1 in insertion order, matching the reader's table numbering, so
            // the third distinct entry gets 3.
            int index = size() + 1;
            Integer i = new Integer( index );
            put( obj, i );
            return index;
        }

        int getIndex( Object obj ) {
            Object val = get( obj );
            // The empty-string check comes after the lookup and overrides it, so "" always yields
            // 0 whatever the map holds. Any other key yields its stored index or -1.
            if( obj.equals( "" ) ) return 0;
            if( val instanceof Integer ) return ((Integer) val).intValue();
            else return -1;
        }
    }

    /**
     * Helps with half byte writes.
     */
    private static class NybbleOutputSream {
        private byte[] bytes;
        private int index;

        /**
         * length is the final byte count, and the caller must size it for every nybble to be
         * appended, including any terminator.
         */
        public NybbleOutputSream( int length ) {
            this.bytes = new byte[length];
            this.index = 0;
        }

        public byte[] getBytes() { return bytes; }

        public void append( int nybble ) {
            // Even positions fill the high half of a new byte, and odd positions OR into the low
            // half. For example, appending 1 then 2 yields 0x12.
            if( (this.index & 1) == 0 ) {
                this.bytes[this.index >> 1] = (byte) (nybble << 4);
            } else {
                this.bytes[this.index >> 1] |= (byte) nybble;
            }
            this.index++;
        }

        /**
         * Note that after a half terminator, there are no more appends.
         */
        public void close( boolean terminated ) {
            // Only the restricted-alphabet encodings pass true. Hex encoding passes false and
            // relies on an even count of digits.
            if( terminated ) append( 0x0F );
            // Checked only when assertions are enabled. It confirms the appended nybbles exactly
            // fill the array, for example 4 nybbles for 2 bytes.
            assert (index + 1) / 2 == bytes.length;
        }
    }

}
