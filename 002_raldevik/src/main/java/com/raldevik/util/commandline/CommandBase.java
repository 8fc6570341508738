package com.raldevik.util.commandline;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is the base command.  All other commands should extend this class.
 * It provides default implementations and additional getters for the Command interface.
 */
public abstract class CommandBase implements Command {
    private Properties _context = new Properties();
    private String _cmd;

    /**
     * Commands are not public by default; derived classes override
     * this to make a command visible.
     * Some commands, like 'no' and 'yes', are private, invisible from
     * help command output.
     */
    public boolean isPublic() {
        return false;
    }

    /**
     * Returns the result from getName() by default.
     * However, reasonable shortcuts can be set to make the typing easier
     * for the user.  (e.g., '?' instead of 'help').
     * Note, however, that these shortcuts are not visible from the help.
     */
    public String getShortName() {
        return getName();
    }

    /**
     * Set the full command for further parsing.  The parameters
     * portion of the command is sent to this call.
     * 
     * @param value
     */
    public void setValue(String value) {
        // CommandSelector passes the text after the first space, or "" when there is none.
        this._cmd = value;
    }

    /**
     * Return the value of the command passed.
     *
     * @return passed value
     */
    public String getValue() {
        return this._cmd;
    }

    /**
     * This is a convenience method for including text for
     * command parameter.  The value is split on whitespace, and
     * words enclosed in single or double quotes are kept together.
     * 
     * @return the list of parameters
     */
    public List getParameters() {
        // For example, a "b c" d gives [a, b c, d], "x" gives [x], and an unclosed "a b gives [a
        // b]. A null value gives an empty list.
        List list = new ArrayList();
        if (this._cmd != null) {
            StringTokenizer st = new StringTokenizer(this._cmd);
            String token = null;
            boolean escape = false;
            while (st.hasMoreTokens()) {
                // escape stays true from an opening quote until a word ending in a quote. The
                // words in between go into token instead of the list.
                String value = st.nextToken().trim();
                if (value.startsWith("\"") || value.startsWith("'")) {
                    value = value.substring(1);
                    escape = true;
                }
                // This is checked after the leading quote is stripped, so a single quoted word
                // loses both quotes and is added on its own.
                if (value.endsWith("\"") || value.endsWith("'")) {
                    value = value.substring(0, value.length() - 1);
                    if (token != null) {
                        value = token + " " + value;
                        token = null;
                    }
                    escape = false;
                }
                if (!escape) {
                    list.add(value);
                } else {
                    token = (token == null) ? value : token + " " + value;
                }
            }
            // handle last if not able to find a closing
            // quotation
            if (token != null) {
                list.add(token);
            }
        }
        return list;
    }

    /**
     * Command commands should implement this method to return some useful
     * description of the actions taken by that command.
     */
    public String getDescription() {
        return null;
    }

    /**
     * Sets the value for a specific context property to the given value.
     */
    public void setProperty(String name, Object value) {
        // Properties rejects a null name or value with a NullPointerException.
        this._context.put(name, value);
    }


    /**
     * Returns the value for a specific context property.
     */
    public Object getProperty(String name) {
        return this._context.get(name);
    }
    
    /**
     * Executes the command.  
     * Return true if the command executed without any problems.
     * This default implementation does nothing and returns false.
     */
    public boolean execute() {
        return false;
    }

}
