/*
 * Builds a plain text dump in a StringBuffer, one "indent name : value" line per value. The typed
 * addValue overloads and addDateValue convert their argument to a string and pass it to
 * addValue(String, String). startObject and endObject bracket nested objects and change the
 * indent. The protected do* hooks write only the body of a line, so subclasses such as
 * HtmlTextCreator can wrap it in markup.
 */
package com.raldevik.util.text;

import com.raldevik.util.ObjectUtil;

import java.text.DateFormat;
import java.util.Date;

public class TextCreator implements ITextCreator {

    //
    //  member data
    //

    protected StringBuffer m_buf;
    /**
     * Current line prefix, which grows by one m_indentChunk on each indent call.
     */
    protected String m_indent;
    /**
     * Expected to hold exactly m_indentSize spaces, and setIndentSize keeps the two in step.
     */
    protected String m_indentChunk;
    protected int m_indentSize;

    //
    //  date formatters
    //

    protected DateFormat m_dateFormatter; 


    //
    //  constructor
    //

    public TextCreator() {

        m_buf = new StringBuffer();
        m_indent = "";
        m_indentChunk = "    ";
        m_indentSize = 4;
        m_dateFormatter = DateFormat.getDateTimeInstance();
    }


    //
    //  addValue()
    //

    public void addValue(String name, String value) {

        m_buf.append(m_indent);
        m_buf.append(name);
        m_buf.append(" : ");
        // A null value prints as "<null>" rather than "null".
        m_buf.append(value == null ? "<null>" : value);
        m_buf.append("\n");
    }


    /**
     * Writes nothing here, so the name and value are dropped.
     */
    public void addTextValue(String name, String value) {


    }


    public void addValue(String name, int value) {

        addValue(name, Integer.toString(value));
    }


    public void addValue(String name, long value) {

        addValue(name, Long.toString(value));
    }


    public void addValue(String name, float value) {

        addValue(name, Float.toString(value));
    }



    public void addValue(String name, double value) {

        addValue(name, Double.toString(value));
    }


    public void addValue(String name, boolean value) {

        addValue(name, Boolean.toString(value));
    }


    public void addDateValue(String name, long date) {

        // The date is given in epoch milliseconds and is formatted with the current formatter. By
        // default that is the default locale's date-time format.
        addValue(name, m_dateFormatter.format(new Date(date)));
    }


    public void addValue(String name, Object obj) {

        addValue(name, (obj == null ? "<null>" : obj.toString()));
    }


    //
    //  addLine()
    //

    public void addLine(String value) {

        m_buf.append(m_indent);
        m_buf.append(value);
        m_buf.append("\n");
    }


    //
    //  append() - append without indenting
    //

    public void append(String value) {

        m_buf.append(value);
    }


    //
    //  appendLine() - append without indenting and with end-of-line
    //

    public void appendLine(String value) {

        m_buf.append(value);
        m_buf.append("\n");
    }


    //
    //  editing controls
    //

    public void indent() {

        m_indent = m_indent + m_indentChunk;
    }


    public void outdent() {

        // Removes m_indentSize characters from the front. This works because the prefix is all
        // spaces. If the size changed after indenting, the new size is removed: at 8 spaces after
        // resizing to 2, outdent leaves 6.
        if (m_indent.length() > m_indentSize) {
            m_indent = m_indent.substring(m_indentSize);
        } else {
            m_indent = "";
        }
    }


    //
    //  setters
    //

    public int setIndentSize(int newValue) {

        // Shrinking trims the chunk from the front, so "    " becomes "  " going from 4 to 2.
        // Growing appends one space per step.
        int oldValue = m_indentSize;
        if (newValue < oldValue) {
            m_indentChunk = m_indentChunk.substring(oldValue - newValue);
        } else {
            for (int i = newValue - oldValue; i > 0; i--) {
                m_indentChunk += " ";
            }
        }
        m_indentSize = newValue;
        return oldValue;
    }


    //
    //  getters
    //

    public String toString() {

        return m_buf.toString();
    }


    //
    //  date formatters
    //

    public DateFormat setDateTimeFormatter(DateFormat formatter) {

        DateFormat oldValue;

        // Rejecting null ensures addDateValue always has a formatter.
        if (formatter == null) {

            throw new IllegalArgumentException
                ("Can't set a null date formatter");
        }

        oldValue = m_dateFormatter;
        m_dateFormatter = formatter;
        return oldValue;
    }



    /**
     * The header line has no closing bracket, because endObject writes "]" on its own line at the
     * outer indent. For example, "obj : [Foo @ 1234", then "    x : 5", then "]".
     */
    public void startObject(Object obj, String name) {


        m_buf.append(m_indent);
        doStartObject(obj, name);
        m_buf.append("\n");
        indent();
    }


    protected void doStartObject(Object obj, String name) {

        // With a null name, the header starts directly with "[".
        if (name != null) {
            m_buf.append(name);
            m_buf.append(" : ");
        }
        m_buf.append("[");
        m_buf.append(ObjectUtil.getSimpleClassName(obj));
        m_buf.append(" @ ");
        m_buf.append(System.identityHashCode(obj));
    }


    public void endObject() {

        outdent();
        m_buf.append(m_indent);
        m_buf.append("]\n");
    }


    public void addObjRefValue(String name, Object obj, String objName) {

        m_buf.append(m_indent);
        // The three-argument form passes a null link parameter, which HtmlTextCreator renders as a
        // same-page fragment link.
        doAddObjRefValue(name, obj, objName, null);
        m_buf.append("\n");
    }


    public void addObjRefValue(String name, Object obj,
        String objName, String linkQueryParam) {

        m_buf.append(m_indent);
        doAddObjRefValue(name, obj, objName, linkQueryParam);
        m_buf.append("\n");
    }


    protected void doAddObjRefValue(String name, Object obj,
        String objName, String linkQueryParam) {

        m_buf.append(name);
        m_buf.append(" : ");
        // A non-null object prints like "ref : Foo : bob @ 1234", leaving out ": bob" when objName
        // is null. A null object prints "ref : <null>".
        if (obj != null) {
            m_buf.append(ObjectUtil.getSimpleClassName(obj));
            if (objName != null) {
                m_buf.append(" : ");
                m_buf.append(objName);
            }
            m_buf.append(" @ ");
            m_buf.append(System.identityHashCode(obj));
        } else {
            m_buf.append("<null>");
        }
    }

}
