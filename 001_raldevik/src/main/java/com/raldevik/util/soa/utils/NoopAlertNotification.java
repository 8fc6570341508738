/*
 * Implements IAlertNotification by logging the alert once, in the constructor, through the given
 * Logger; the alert is never sent anywhere. The constructors keep the key, the severity text, the
 * message and the info values for the getters, and the logging methods delegate to the same
 * logger. The static alertLogMessage builds the logged text and can be called without an instance.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.text.TextManager;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
    Noop implementation of IAlertNotification
*/
public class NoopAlertNotification implements IAlertNotification {
    private String m_key;
    private Logger m_logger;
    private String m_severity;
    private String m_message;
    private Map m_infoValues;

    /**
     * The message is formatted from msgText using msgTextId and msgParms. The root cause only goes
     * into the log text and is not kept. Severity, logger and msgText are dereferenced here, so
     * none of them may be null.
     */
    public NoopAlertNotification(String key, Level severity,
                                 Throwable rootCause,
                                 Logger logger,
                                 TextManager msgText, String msgTextId, Object[] msgParms,
                                 Map infoValues)
    {
        m_key = key;
        m_logger = logger;
        m_severity = severity.toString();
        m_message = msgText.getFormatted(msgTextId, msgParms);
        m_infoValues = infoValues;
        m_logger.log(severity, alertLogMessage(null, key, m_severity, m_message, infoValues, rootCause));
    }

    public NoopAlertNotification(String key, Level severity,
                                 Logger logger,
                                 TextManager msgText, String msgTextId, Object[] msgParms,
                                 Map infoValues)
    {
        // Same as the full constructor, but with no root cause in the log text.
        this(key, severity, null, logger, msgText, msgTextId, msgParms, infoValues);
    }

    /**
     * Takes an already formatted message instead of looking one up, and logs it without a root
     * cause.
     */
    public NoopAlertNotification(String key, Level severity, Logger logger, String message,Map infoValues)
    {
        m_key = key;
        m_logger = logger;
        m_severity = severity.toString();
        m_message = message;
        m_infoValues = infoValues;
        m_logger.log(severity, alertLogMessage(null, key, m_severity, m_message, infoValues, null));
    }


    public String getKey() {
        return m_key;
    }

    /**
     * Topic, subtopic, source and event have no data here, so each getter returns an empty string.
     */
    public String getTopic() {
        return "";
    }

    public String getSubtopic() {
        return "";
    }

    public String getSource() {
        return "";
    }

    public String getEvent() {
        return "";
    }

    public String getSeverity() {
        return m_severity;
    }

    public String getMessage() {
        return m_message;
    }

    public Map getInfoValues() {
        return m_infoValues;
    }

    /**
     * There is no underlying notification object, so this returns null.
     */
    public Object getNotification() {
        return null;
    }

    /**
     * Nothing is sent; the only output is the log entry written by the constructor.
     */
    public void send() {
        // Noop
    }

    /**
     * This and the following logging methods forward to the logger given to the constructor.
     */
    public void fine(String msg) {
        m_logger.fine(msg);
    }

    public void finer(String msg) {
        m_logger.finer(msg);
    }

    public void finest(String msg) {
        m_logger.finest(msg);
    }

    public void info(String msg) {
        m_logger.info(msg);
    }

    public boolean isLoggable(Level level) {
        return m_logger.isLoggable(level);
    }

    public void log(Level level, String msg) {
        m_logger.log(level, msg);
    }

    public void log(Level level, String msg, Object param1) {
        m_logger.log(level, msg, param1);
    }

    public void log(Level level, String msg, Object[] param) {
        m_logger.log(level, msg, param);
    }

    public void log(Level level, String msg, Throwable thrown) {
        m_logger.log(level, msg, thrown);
    }

    public void severe(String msg) {
        m_logger.severe(msg);
    }

    public void warning(String msg) {
        m_logger.warning(msg);
    }

    /*
        Builds the text logged for an alert. The id is only included when it is non-null.
    */
    public static String alertLogMessage(String alertID, String alertKey, String alertSeverity, String message, Map infoValues, Throwable rootCause) {
        // Every constructor passes a null id. With key K, severity SEVERE, message m and no info
        // values, the text is "Logging Alert (key = K, severity = SEVERE, message = \n\tm\n\tNo
        // InfoValues\n".
        StringBuffer msg = new StringBuffer();

        // Message
        msg.append("Logging Alert (");
        if (alertID != null) {
            msg.append("id = ").append(alertID).append(", ");
        }
        msg.append("key = ").append(alertKey);
        msg.append(", severity = ").append(alertSeverity);
        msg.append(", message = \n\t").append(message).append("\n\t");

        // Now append any info values
        if (infoValues != null && infoValues.size() != 0) {
            msg.append("InfoValues:");

            Iterator i = infoValues.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry current = (Map.Entry) i.next();
                msg.append("\n\t\t").append(current.getKey());
                msg.append(" = ").append(current.getValue());
            }
        }
        else {
            msg.append("No InfoValues");
        }

        // Now the rootcause if there is one.
        if (rootCause != null) {
            // The cause's message text comes first, then the full stack trace, each on its own
            // indented line.
            msg.append("\n\tRootcause = ").append(ObjectUtil.getMessageWithCause(rootCause));
            msg.append("\n\tRootcause stack = ").append(StackTrace.getStackTrace(rootCause));
        }
        msg.append("\n");

        return msg.toString();
    }

}
