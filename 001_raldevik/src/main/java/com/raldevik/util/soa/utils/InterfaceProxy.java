package com.raldevik.util.soa.utils;

/**
 * Marker interface.
 */
public interface InterfaceProxy
{
}
