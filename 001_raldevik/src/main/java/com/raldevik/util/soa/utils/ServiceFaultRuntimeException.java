package com.raldevik.util.soa.utils;

/**
 * Wraps an <code>Exception</code> that is a fault as per the WSDL specification
 * but wants to be thrown as a <code>RuntimeException</code> for example to be
 * out of the signature of the business method.
 */

public class ServiceFaultRuntimeException
    extends RuntimeException {

    private String m_resName;
    private Exception m_exception;

    public ServiceFaultRuntimeException(String resName, Exception wrapped)
    {
        // wrapped must not be null, because its message is read here.
        super(wrapped.getMessage(), wrapped);
        m_resName = resName;
        m_exception = wrapped;
    }

    public String getResourceName() {
        return m_resName;
    }

    public Exception getException() {
        return m_exception;
    }

    /**
     * toString and getMessage delegate to the wrapped exception, so output shows the wrapped type
     * and message, not this class.
     */
    public String toString() {
        return m_exception.toString();
    }
    public String getMessage() {
        return m_exception.getMessage();
    }
}
