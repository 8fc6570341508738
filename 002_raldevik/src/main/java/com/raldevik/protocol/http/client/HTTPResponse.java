package com.raldevik.protocol.http.client;

/**
 * The status, Content-Type and whole body of an HTTP response.
 */
public class HTTPResponse {

	private final int status;

	private final String contentType;

	private final byte[] bytes;

	HTTPResponse(int status, String contentType, byte[] bytes) {
		this.status = status;
		this.contentType = contentType;
		this.bytes = bytes;
	}

	public int getStatus() {
		return status;
	}

	/** The Content-Type header, or null. */
	public String getContentType() {
		return contentType;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
