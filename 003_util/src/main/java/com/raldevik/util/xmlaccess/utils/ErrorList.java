/*
 * Abstract collection of error reports with three severities; create returns the BasicErrorList
 * implementation, and subclasses supply storage, counting, merging and rendering. Both reportError
 * overloads turn a DOM node into an XPath string through XMLUtils.getXPathForNode and pass
 * everything to rawReportError, the single abstract method for recording. The TextManager overload
 * first turns a message ID into text. UnitError is the per-report record with its own text and XML
 * forms, and Severity is a closed set of three levels.
 */
package com.raldevik.util.xmlaccess.utils;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.XMLCreator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

import org.w3c.dom.Node;

public abstract class ErrorList implements java.lang.Cloneable {


    
    protected ErrorList() {}

    /**
     * Factory for the default implementation; callers see only the abstract type.
     */
    public static ErrorList create() { 
        return new BasicErrorList();
    }
    
    /**
     * Object.clone makes a shallow copy, so collections held by a subclass are shared with the
     * clone unless that subclass overrides this.
     */
    public Object clone() throws CloneNotSupportedException {
       return super.clone();
    }
    
    public abstract void clearErrors();
    
    /**
     * Both tests are derived from the abstract counts.
     */
    public boolean hasErrors() { 
        return getErrorCount() != 0;
    }
    public boolean hasWarnings() {
        return getWarningCount() != 0;
    }
    public abstract int getErrorCount();
    public abstract int getWarningCount();
    
    public void reportError(Severity severity, Node atNode, Throwable rootCause, String msg, Object params[]) {
        // A null node is allowed and passes a null XPath on.
        String s = (atNode != null)? XMLUtils.getXPathForNode(atNode) : null;
        rawReportError(severity, s, rootCause, msg, params);    
    }
    public abstract void rawReportError(Severity severity, String xPath, Throwable rootCause, String msg, Object params[]);

    public void reportError(Severity severity, Node atNode, Throwable rootCause, TextManager txtMgr, String msgID, Object params[]) {
    	String msg;
        try {
            msg = txtMgr.getString(msgID);
        } catch (ThreadDeath t) {
        	throw t;
        } catch (Throwable t) {
            /* If the message is not found, make one that is sensible.  */
            StringBuffer buf = new StringBuffer();
            // A failed lookup still produces a report. Its text names the missing ID and the
            // TextManager, and when params are given it holds one MessageFormat-style placeholder
            // per argument; with two params it ends "#0 = ({0}),#1 = ({1}),".
            buf.append("SYSTEM ERROR : Missing error message for tag ");
            buf.append(msgID);
            buf.append(" in TextManager ");
            buf.append(txtMgr.getName());
            buf.append(".");
            if (params != null) {
                buf.append(" With arguments : ");
                for(int i=0; i<params.length; i++) {
                    buf.append("#");
                    buf.append(i);
                    buf.append(" = ({");
                    buf.append(i);
                    buf.append("}),");
                }
            }
            msg = buf.toString();
        }
        // Both overloads end in rawReportError by way of the node-based reportError.
        reportError(severity, atNode, rootCause, msg, params);    
    }

    public abstract void reportErrors(ErrorList errorsSinceIndex);

    public abstract Collection getErrors();

    public String toString() {
        // The default text form leaves stack traces out, unlike UnitError.toString.
        return toString(false);
    }
    public abstract String toString(boolean includeStackTrace);
    
    public abstract String toXML();
    
    public abstract void toXML(XMLCreator b);
    
    /**
     * UnitError is an inner class rather than a static one, so it is created through an ErrorList
     * instance. It holds one report, and the XPath is the only field with a setter, so the
     * location can be changed after creation.
     */
    public class UnitError {
        Severity severity;
        String nodeWithErrorStr;
        Throwable rootCause;
        String msg;

        public UnitError(Severity severity, String atNodeXPath, Throwable rootCause, String msg) {
            this.severity = severity;
            this.nodeWithErrorStr = atNodeXPath;
            this.rootCause = rootCause;
            this.msg = msg;
        }

        public Severity getSeverity() {
            return severity;
        }

        public String getErrorMessage() {
            return msg;
        }

        public Throwable getRootCause() {
            return rootCause;
        }

        public String getNodeErrorXpath() {
            return nodeWithErrorStr;
        }

        public void setNodeErrorXpath(String xpath) {
            nodeWithErrorStr = xpath;
        }

        public String toString() {
            // Includes the stack trace by default.
            return toString(true);
        }
        
        public String toString(boolean includeStackTrace) {
            StringBuffer err = new StringBuffer();
            appendToBuf(err, "", includeStackTrace);
            return err.toString();
        }

        /**
         * Writes "SEVERITY:message". With a root cause it adds "with root cause:", the cause and,
         * if requested, its stack trace. With an XPath it adds "at node:" and the path. Each of
         * these lines starts with indent, so reports can be nested.
         */
        void appendToBuf(StringBuffer err, String indent, boolean includeStackTrace) {
            err.append(indent);
            err.append(severity);
            err.append(":");
            err.append(msg);
            if (rootCause != null) {
                err.append("\n");
                err.append(indent);
                err.append("with root cause:\n");
                err.append(indent);
                err.append(rootCause);
                if (includeStackTrace) {
                    err.append("\n");
                    StringWriter sw = new StringWriter();
                    PrintWriter writer = new PrintWriter(sw);
                    rootCause.printStackTrace(writer);
                    err.append(sw.toString());
                }
            }
            if (nodeWithErrorStr != null) {
                err.append("\n");
                err.append(indent);
                err.append("at node:\n");
                err.append(indent);
                err.append(nodeWithErrorStr);
            }
        }

        public String toXML() {
            StringBuffer err = new StringBuffer();
            appendXMLToBuf(err, "");
            return err.toString();
        }
        
        /**
         * Replaces <, > and & with entities so the text can sit inside XML element content.
         */
        void appendEscaped(StringBuffer err, String s) {
            int max = s.length();
            for (int i=0; i<max; i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '<' : 
                        err.append("&lt;");
                        break;
                    case '>' : 
                        err.append("&gt;");
                        break;
                    case '&' : 
                        err.append("&amp;");
                        break;
                    default:
                        err.append(c);
                        break;
                }
            }       
        }

        /**
         * Same escaping, read directly from a StringBuffer; used for the StringWriter buffer that
         * holds the stack trace.
         */
        void appendEscaped(StringBuffer err, StringBuffer s) {
            int max = s.length();
            for (int i=0; i<max; i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '<' : 
                        err.append("&lt;");
                        break;
                    case '>' : 
                        err.append("&gt;");
                        break;
                    case '&' : 
                        err.append("&amp;");
                        break;
                    default:
                        err.append(c);
                        break;
                }
            }       
        }

        /**
         * Writes an ap:error element whose children are indented four spaces deeper than
         * topIndent. The exception and stack trace appear only when there is a root cause, and
         * sourceNode appears only when there is an XPath.
         */
        void appendXMLToBuf(StringBuffer err, String topIndent) {
            err.append(topIndent);
            err.append("<ap:error>\n");
            String indent = topIndent+"    ";
            err.append(indent);
            err.append("<ap:message>");
            appendEscaped(err, msg);            
            err.append("</ap:message>\n");
            err.append(indent);
            err.append("<ap:severity>");
            appendEscaped(err, severity.toString());
            err.append("</ap:severity>\n");
            if (rootCause != null) {
                err.append(indent);
                err.append("<ap:exception>");
                appendEscaped(err, ObjectUtil.excToString(rootCause));
                err.append("</ap:exception>\n");
                err.append("<ap:stackTrace>");
                StringWriter sw = new StringWriter();
                PrintWriter writer = new PrintWriter(sw);
                rootCause.printStackTrace(writer);
                appendEscaped(err, sw.getBuffer());
                err.append("</ap:stackTrace>\n");
            }
            if (nodeWithErrorStr != null) {
                err.append(indent);
                err.append("<ap:sourceNode>");
                err.append(nodeWithErrorStr);
                err.append("</ap:sourceNode>\n");
            }
            err.append(topIndent);
            err.append("</ap:error>\n");
        }
    } // ErrorList.UnitError


    /**
     * The severity constants are re-exported so callers can write ErrorList.ERROR, because the
     * fields inside Severity are package-private.
     */
    public final static Severity FATAL = Severity.FATAL, ERROR = Severity.ERROR, WARNING = Severity.WARNING;

    /**
     * Closed set of three severities: the private constructor prevents further instances, so
     * identity comparison is enough.
     */
    public final static class Severity {

        static final Severity FATAL = new Severity("FATAL");
        static final Severity ERROR = new Severity("ERROR");
        static final Severity WARNING = new Severity("WARNING");

        /**
         * The description is what toString returns and what both the text and the XML forms print.
         */
        String description;

        private Severity(String description) {
            this.description = description;
        }

        public String toString() {
            return description;
        }
    }

}
