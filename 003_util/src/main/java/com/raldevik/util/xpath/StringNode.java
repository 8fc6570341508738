/*
 * Keeps a string leaf's raw text and, when its quote characters don't pair up, a quoted form that
 * getName returns instead. Quoting is decided at construction, unless the caller passes false, and
 * again on each setName, using a stack scan in isQuoteRequired.
 */
package com.raldevik.util.xpath;

import java.util.Stack;

/**
 * Leaf node holding a string, quoted when its value has unbalanced quotes.
 */

public class StringNode extends LeafNode
{
    /**
     * Null when no quoting is needed or it was never computed, so getName falls back to the raw
     * name.
     */
    private String quotedName = null;

    public StringNode(String stringImage)
    {
        super(stringImage);
        setQuotedName();
    }

    public StringNode(String stringImage, boolean resetQuotes)
    {
        super(stringImage);
        // With false, quotedName stays null and getName returns the image exactly as given.
        if (resetQuotes) setQuotedName();
    }

    public StringNode(int id)
    {
        super(id);
    }

    private void setQuotedName()
    {

        if (isQuoteRequired(this.name))
        {
            // Double quotes are used unless the value holds one: it's becomes "it's", while say "x
            // becomes 'say "x'.
            if (this.name.indexOf('"') < 0)
            {
                quotedName = "\"" + this.name + "\"";
            }
            else
            {
                quotedName = "'" + this.name + "'";
            }
        }

        return;
    }

    public void setName(String name) {
        super.setName(name);
        // Cleared first so a quoted form of the previous value is never returned for the new one.
        quotedName = null;
        if (isQuoteRequired(name)) {
            setQuotedName();
        }
    }

    public String getName() {
        return quotedName != null ? quotedName : name;
    }

    public String getUnQuotedName() {
        return name;
    }

    /**
     * Returns whether the given value needs to be enclosed in quotes, i.e. it is not
     * already quoted and contains unbalanced quote characters.
     */
    private boolean isQuoteRequired(String tmpName)
    {
        if (tmpName == null)
        {
            return false;
        }

        // A value already wrapped in a matching pair of quotes is left alone, even if its inner
        // quotes are unbalanced.
        if (tmpName.startsWith("\"") && tmpName.endsWith("\""))
        {
            return false;
        }

        if (tmpName.startsWith("'") && tmpName.endsWith("'"))
        {
            return false;
        }

        Stack stk = new Stack();
        char[] tmpChars = tmpName.toCharArray();

        for (int i = 0; i < tmpChars.length; i++)
        {
            char currentChar = tmpChars[i];

            // A quote equal to the top of the stack closes it, and a different quote is pushed as
            // nested. For a'b"c" the " is pushed and popped again, but the ' stays, so quoting is
            // required.
            if (!stk.isEmpty())
            {
                if ((currentChar == '\'') || currentChar == '"')
                {
                    String topChar = (String) stk.peek();
                    String charAsString = currentChar + "";

                    if (!charAsString.equals(topChar))
                    {
                        stk.push(charAsString);
                    }
                    else
                    {
                        stk.pop();
                    }
                }
            }
            else
            {
                if ((currentChar == '\'') || currentChar == '"')
                {

                    String charAsString = currentChar + "";
                    stk.push(charAsString);
                }
            }
        }

        return !stk.isEmpty();
    }
}
