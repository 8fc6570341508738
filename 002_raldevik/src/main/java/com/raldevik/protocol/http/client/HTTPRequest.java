package com.raldevik.protocol.http.client;

import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.UserPasswordCredentials;
import com.raldevik.util.FileUtil;
import com.raldevik.util.Radix64;
import com.raldevik.util.StringUtil;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * An HTTP GET, with optional Basic credentials, redirects and read timeout, sent through the
 * JDK's HttpURLConnection.
 */
public class HTTPRequest {

	/** The method code of GET, the only method requested. */
	private static final int GET = 2;

	private final URI uri;

	private String authorization;

	private boolean followRedirects;

	private int readTimeout;

	private final ClientContext clientContext = new ClientContext();

	public HTTPRequest(int method, URI uri) {
		if (method != GET)
			throw new IllegalArgumentException("Unsupported HTTP method " + method);
		this.uri = uri;
	}

	public void setAuthorization(UserPasswordCredentials creds) {
		authorization = "Basic " + Radix64.bytesToRadix64(
			StringUtil.getUTF8Bytes(creds.getUserName() + ":" + creds.getPassword()));
	}

	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	/** The read timeout in milliseconds; 0 waits without limit. */
	public void setReadTimeout(int millis) {
		readTimeout = millis;
	}

	/**
	 * Sends the request and reads the whole response, the error body too. A failure to connect
	 * or to read is a TransportException.
	 */
	public HTTPResponse send() throws TransportException {
		try {
			HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(followRedirects);
			conn.setReadTimeout(readTimeout);
			if (authorization != null)
				conn.setRequestProperty("Authorization", authorization);
			int status = conn.getResponseCode();
			InputStream body = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
			byte[] bytes = (body == null) ? new byte[0] : FileUtil.copyToBytes(body, true);
			clientContext.targetResource = conn.getURL().toURI();
			HTTPResponse response = new HTTPResponse(status, conn.getContentType(), bytes);
			conn.disconnect();
			return response;
		} catch (IOException | URISyntaxException e) {
			throw new TransportException(uri + ": " + e.getMessage(), e);
		}
	}

	public ClientContext getClientContext() {
		return clientContext;
	}

	/** What the request reached. */
	public static class ClientContext {

		URI targetResource;

		/** The URI of the response after redirects, or null before the request is sent. */
		public URI getTargetResource() {
			return targetResource;
		}
	}
}
