package com.raldevik.util;

/**
 * Simple, generic thread-local field to be used to hold a message Id.
 * Contains no interface allowing the retrieval of references (such as
 * <code><a href="javax.servlet.ServletRequest">ServletRequest</a></code>
 * or
 * <code><a href="javax.xml.rpc.handler.MessageContext">MessageContext</a></code>),
 * on the grounds that, while these types have fields that can be used to store
 * inter-servlet communications, the fields in question may not be used
 * consistently or at all by various pipes and servlets.
 */
public final class MessageIdHolder {

    /**
     * Null before any set on any thread, or when this thread has set nothing or set null.
     */
    public static String getMessageId() {
        if (m_idHolder == null) {
            return null;
        } else {
            return (String)m_idHolder.get();
        }
    }

    /**
     * Set the thread-local message id reference to a given value.
     * @param msgId the new message id value.
     */
    public static void setMessageId (String msgId) {
        // The ThreadLocal is created on the first set. After that each thread sees only the id it
        // set itself.
        if (m_idHolder == null) {
            synchronized (MessageIdHolder.class) {
                if (m_idHolder == null) {
                    m_idHolder = new ThreadLocal();
                }
            }
        }
        m_idHolder.set(msgId);
    }
    
    private MessageIdHolder() {}
    
    private static volatile ThreadLocal m_idHolder = null;
}
