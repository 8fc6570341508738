/*
 * A SOAPFaultException subtype that only passes its SOAPFaultGrok to the superclass.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.soap.SOAPFaultGrok;

public class InvalidSOAPFaultException extends SOAPFaultException
{
  public InvalidSOAPFaultException(SOAPFaultGrok grok)
  {
    super(grok);
  }
}
