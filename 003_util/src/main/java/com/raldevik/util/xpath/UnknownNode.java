/*
 * Leaf node whose name is the fixed placeholder "???".
 */
package com.raldevik.util.xpath;

public class UnknownNode extends LeafNode
{
    public UnknownNode()
    {
        super("???");
    }
}
