/*
 * Gives the streams used to read and write a stored file's bytes.
 */
package com.raldevik.util.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface PersistenceContent {

	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

}
