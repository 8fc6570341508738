/*
 * Fault type that getDetailedException returns when no fault class matches the detail.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.soap.SOAPFaultGrok;

public class UnknownSOAPFaultException extends SOAPFaultException {
    public UnknownSOAPFaultException(SOAPFaultGrok fault) {
        super(fault);
    }
}
