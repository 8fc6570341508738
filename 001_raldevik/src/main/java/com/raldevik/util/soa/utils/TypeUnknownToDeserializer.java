/*
 * Unchecked exception thrown by StandardDeserializer.getConstructor for an unregistered interface.
 */
package com.raldevik.util.soa.utils;

public class TypeUnknownToDeserializer extends IllegalArgumentException {
    public TypeUnknownToDeserializer(String message){
        super(message);
    }
}
