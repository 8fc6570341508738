/*
 * Port extension info provider that also supplies a URL as a string.
 */
package com.raldevik.util.wsdl;

public interface URLProvider extends PortExtensionInfoProvider
{
	public String getURL();
}
