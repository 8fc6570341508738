/*
 * Rebuilds the text of a qualified name from its child nodes: child 0 alone, or child 0, a colon
 * and child 1 when a second child exists.
 */
package com.raldevik.util.xpath;

public class QNameNode
        extends LeafNode
{
    private static final String COLON = ":";
    private static final String VARIABLE_REF = "$";

    public QNameNode(final int id)
    {
        super(id);
    }

    public QNameNode(String name)
    {
        super(name);
    }

    protected void doGetFullName(StringBuffer stringBuffer)
    {
        int childNodes = numberOfChildNodes();
        String previousTokenImage = this.getPreviousTokenImage();
        // The previous token image carries its double quotes, so a "$" token is compared in quoted
        // form; a match writes a leading $ before the name.
        if (previousTokenImage != null && previousTokenImage.equals("\"" + VARIABLE_REF + "\""))
        {
            stringBuffer.append(VARIABLE_REF);
        }
        ((ExpressionNode) getChildNodeAtPosition(0)).doGetFullName(stringBuffer);
        if (childNodes > 1)
        {
            stringBuffer.append(COLON);
            ((ExpressionNode) getChildNodeAtPosition(1)).doGetFullName(stringBuffer);
        }
    }

}
