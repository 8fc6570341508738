package com.raldevik.protocol.mime;

/**
 * A MIME type that does not have the form type/subtype, with name=value parameters.
 */
public class MimeTypeFormatException extends Exception {

	public MimeTypeFormatException(String message) {
		super(message);
	}
}
