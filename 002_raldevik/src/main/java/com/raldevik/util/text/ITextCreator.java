/*
 * Contract for building an indented text dump of named values and nested objects. In TextCreator,
 * each startObject call writes a header and raises the indent level, and the matching endObject
 * call lowers it and closes the bracket. The add methods write one indented line, while the append
 * methods write text with no indent.
 */
package com.raldevik.util.text;

import java.text.DateFormat;

public interface ITextCreator {
    public void addValue(String name, String value);

    public void addTextValue(String name, String value);

    public void addValue(String name, int value);

    public void addValue(String name, long value);

    public void addValue(String name, float value);

    public void addValue(String name, double value);

    public void addValue(String name, boolean value);

    public void addDateValue(String name, long date);

    public void addValue(String name, Object obj);

    public void addLine(String value);

    public void append(String value);

    public void appendLine(String value);

    public void indent();

    public void outdent();

    /**
     * In TextCreator this returns the previous size, and setDateTimeFormatter likewise returns the
     * previous formatter.
     */
    public int setIndentSize(int newValue);

    public String toString();

    public DateFormat setDateTimeFormatter(DateFormat formatter);

    public void startObject(Object obj, String name);

    public void endObject();

    public void addObjRefValue(String name, Object obj, String objName);

    public void addObjRefValue(String name, Object obj,
        String objName, String linkQueryParam);
}
