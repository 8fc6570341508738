package com.raldevik.util.xml.digester;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * an ObjectFactory that creates a QName from the node's text.
 * 
 */

public class QNameFactory
    implements ObjectFactory
{

    /**
     * create a QNameFactory with an empty description
     */
    public QNameFactory()
    {
        // The empty description is what appears in error messages about the node.
        this("");
    }

    

    /**
     * create a QNameFactory with a given description
     * @param description a human-friendly description of the node
     */
    public QNameFactory(String description)
    {
        this.desc = description;
    }


    public Object newInstance(Digester dig, Node node)
    {
        String value = dig.getRequiredText(node,desc);
        try {
            // node must be an Element; prefixes in the text are resolved against it.
            return new QName(value,(Element)node);
        } catch (QName.UnknownNamespaceException e) {
            dig.reportError(ErrorList.ERROR, node, null,
                            errors.getText("QNameFactory-report-Error"),
                            new Object[] { e.getPrefix(), e.getQname() });
            // Falls back to a QName with no namespace and the raw text, so a result is still
            // returned after the error.
            return new QName(null, value);
        }
    }

    private String desc;

    private static TextManager errors = Package.errors;
}
