/*
 * Checked exception offering the no-argument, message, and message-plus-cause constructors, each
 * passed straight to Exception.
 */
package com.raldevik.util.xmlschema;

public class UIBuilderException extends Exception
{
	public UIBuilderException() { super(); }

	public UIBuilderException( String msg ) { super( msg ); }

	public UIBuilderException( String msg, Throwable ex ) { super( msg, ex ); }
}
