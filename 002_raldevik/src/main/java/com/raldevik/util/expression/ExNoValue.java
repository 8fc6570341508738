/*
 * Checked exception that records a name and a column. Its message is built from the package's
 * error text.
 */
package com.raldevik.util.expression;

import com.raldevik.util.text.TextManager;

public class ExNoValue extends java.lang.Exception {
    String name;
    int column;
    private static TextManager errors = com.raldevik.util.expression.Package.errors;
    
    public ExNoValue(String _name, int _column) {
        name = _name;
        column = _column;
    }
    /**
     * The name and then the column fill the "not-assigned-a-value" template on each call.
     */
    public String getMessage() {
        return errors.getText("not-assigned-a-value", new Object[] { name, new Integer(column) } );
    }
    public String getName() {
        return name;
    }
    public int getColumn() {
        return column;
    }
}
