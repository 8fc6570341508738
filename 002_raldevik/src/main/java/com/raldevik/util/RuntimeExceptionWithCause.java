package com.raldevik.util;

/**
 * An simple extension of RuntimeException that adds ability to insert
 * a cause throwable.
 */
public class RuntimeExceptionWithCause extends RuntimeException implements ThrowableWithCause
{
	/**
	 * Marker field; not referenced in code.
	 */
	private static boolean _apDoNotTranslate;

	/**
	 * public constructor
	 */
	public RuntimeExceptionWithCause()
	{
		// Message and cause are both null.
		super();
	}
	
	/**
	 * constructor that takes a message String and passes it to super.
	 * <p>
	 * @param String message: the message to send to the super class for its error message.
	 * 
	 */
	public RuntimeExceptionWithCause(String message)
	{
		super(message);
	}

	/**
	 * constructor that takes a message String and passes it to super.
	 * <p>
	 * @param String message: the message to send to the super class for its error message.
	 * @param Throwable cause: the throwable caught - stored as the internal exception.
	 * 
	 */
	public RuntimeExceptionWithCause(String message, Throwable cause)
	{
		// The cause goes to RuntimeException, so getCause() and printed stack traces include it.
		super(message, cause);
	}
}
