package com.raldevik.util.wsdl;

import com.raldevik.util.readers.NamedDocumentElement;
import com.raldevik.util.readers.WSDocumentReader;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSElementDeclaration;
import com.raldevik.util.xmlschema.XSSchema;
import com.raldevik.util.xmlschema.XSType;

import org.w3c.dom.Element;

/**
 * This class represents a part (argument) of a Message.
 */
public class Part
    extends NamedDocumentElement
{
    //
    // Member variables
    //

    /** The element (or type) corresponding to this part
     * At least one of these should be non-null 
     */
    private QName element; 
    /**
     * Either element or type may be set. If both are, getSchemaType uses the element.
     */
    private QName type;

    /** This stores the Message containing this part */
    private Message owningMessage;
    
    //
    // Constructors
    //
    
    /**
     * Constructs a part implemented within the specified message.
     * @param reader The DocumentReader for the WSDL document being read
     * @param owningMessage The Message containing this part
     * @param partNode The DOM node representing this <code>part</code> element.
     */
    Part(WSDLReader reader, Message owningMessage, Element partNode)
    {
        super(reader, partNode);

        // Set the owning Message reference
        this.owningMessage = owningMessage;

        // Determine the element and/or type of the part
        String val;
        // An empty attribute value is treated as absent.
        if ((val = XMLUtil.getTextAttr(partNode, "element")) != null &&
            val.length() > 0)
                element = reader.createQName(val, partNode);
        if ((val = XMLUtil.getTextAttr(partNode, "type")) != null &&
            val.length() > 0)
                type = reader.createQName(val, partNode);
    }

    ////////////////////////////////////
    //
    //  Implementation of Resolvable
    //
    ////////////////////////////////////
    //
    // Resolve method
    //

    public void resolve(WSDLReader reader, Element partNode)
    {
    }

    //
    // Access methods
    //

    /**
     * Gets the XSD element declaration corresponding to this part, if any.
     * @return the corresponding <code>XSElementDeclaration</code>, or 
     *      <code>null</code> if no element is associated with this part.
     * @exception WSDocumentReader.WSDocumentFileException Failure was encountered during reading of 
     *      schemas imported by this part.
     */
    public XSElementDeclaration getElementDeclaration()
        throws WSDocumentReader.WSDocumentFileException
    {
        // Returns null when there is no element, or when the reader has no schema for its
        // namespace.
        if (element != null) {
            WSDLReader wsdlReader = (WSDLReader)getReader();
            XSSchema schema = wsdlReader.getSchema(element.getNamespace());
            if (schema != null) {
                return (schema.getElementDeclaration(element));
            }
        }
        return null;
    }

    /**
     * Gets the XSD type corresponding to this part, if any.
     * @return the corresponding <code>XSType</code>, or 
     *      <code>null</code> if no type is associated with this part.
     * @exception WSDocumentReader.WSDocumentFileException Failure was encountered during reading of 
     *      schemas imported by this part.
     */
    public XSType getSchemaType()
        throws WSDocumentReader.WSDocumentFileException
    {
        // The type attribute is used only when no element declaration is found, including when an
        // element is named but cannot be resolved.
        XSElementDeclaration ed = getElementDeclaration();
        if (ed != null) {
            return (ed.getElementType());
        } else if (type != null) {
            WSDLReader wsdlReader = (WSDLReader)getReader();
            XSSchema schema = wsdlReader.getSchema(type.getNamespace());
            if (schema != null) {
                return (schema.getSchemaType(type));
            }
        }
        return null;
    }

    /**
     * Gets the element QName corresponding to this part, if any.
     * @return the QName of the associated <code>element</code>, if any, or 
     *      <code>null</code> if no element is associated with this part.
     */
    public QName getElement()
    {
        return element;
    }

    /**
     * Gets the type QName corresponding to this part, if any.
     * @return the QName of the associated <code>type</code>, if any, or 
     *      <code>null</code> if no type is associated with this part.
     */
    public QName getType()
    {
        return type;
    }

    /**
     * Get the Message containing this part.
     *
     * @return The Message which contains this part.
     */
    public Message getMessage()
    { 
        return owningMessage; 
    }

    //
    // Miscellaneous
    //

    /**
     * Returns a printable string representation of this part.
     * @return A string representation of this part.
     */
    @Override
    public String toString()
    {
        return
            "Part(name = " + getName() + 
            (element != null? ", element = " + element: "") +
            (type != null? ", type = " + type: "") +
            ")";
    }

    /**
     * Tests if this part definition is the same as another.
     * @param other The other part to compare to.
     * @return <code>true</code> if this part is the same as the other,
     *      <code>false</code> if it is not.
     */
    public boolean sameAs(Part other)
    {
        // The comparison is driven by this part: its element decides if it has one, otherwise its
        // type. A part with neither is never the same as any part, not even itself.
        if (element != null) {
            return other.element != null? element.equals(other.element): false;
        } else if (type != null) { 
            return other.type != null? type.equals(other.type): false;
        }
        return false;
    }
}
