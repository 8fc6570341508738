/*
 * Wraps the plain text dump in an HTML page inside a pre block. Object headers become anchors
 * named by the object's identity hash code, and object references become links to that code. A
 * reference therefore jumps to the dumped object on the same page. toString adds the closing tags
 * to its result on each call and leaves the buffer unchanged, so output can still be appended.
 */
package com.raldevik.util.text;

public class HtmlTextCreator extends TextCreator implements ITextCreator {


    public HtmlTextCreator() {

        super();
        m_buf.append("<html>\n<body>\n<pre>\n");
    }


    public HtmlTextCreator(boolean nocache) {

        super();
        m_buf.append("<html>\n<body>\n");
        // When nocache is true, a no-cache meta tag is placed before the pre block.
        if (nocache) {
            m_buf.append("<META HTTP-EQUIV=\"CACHE-CONTROL\" CONTENT=\"NO-CACHE\"/>\n");
        }
        m_buf.append("<pre>\n");
    }


    public String toString() {

        String rval = m_buf.toString() + "</pre>\n</body>\n</html>\n";
        return rval;
    }


    protected void doStartObject(Object obj, String name) {

        m_buf.append("<a name=\"");
        m_buf.append(System.identityHashCode(obj));
        m_buf.append("\">");
        super.doStartObject(obj, name);
        m_buf.append("</a>");
    }


    protected void doAddObjRefValue(String name, Object obj,
        String objName, String linkQueryParam) {

        if (obj != null) {
            m_buf.append("<a href=\"");
            // Without a query parameter the link is a same-page fragment such as "#1234".
            // Otherwise the href becomes the text "param=1234".
            if (linkQueryParam == null) {
                m_buf.append("#");
            } else {
                m_buf.append(linkQueryParam);
                m_buf.append("=");
            }
            m_buf.append(System.identityHashCode(obj));
            m_buf.append("\">");
        }
        super.doAddObjRefValue(name, obj, objName, linkQueryParam);
        if (obj != null) {
            m_buf.append("</a>");
        }
    }
}
