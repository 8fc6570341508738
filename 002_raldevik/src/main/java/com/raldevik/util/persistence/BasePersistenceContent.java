/*
 * Makes stream access final and routes it to the subclass's doGet hooks. This lets a subclass
 * supply the streams for a stored file's content.
 */
package com.raldevik.util.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BasePersistenceContent implements PersistenceContent {

	/**
	 * Available for subclasses to hold their streams. This class itself never reads or sets them.
	 */
	protected InputStream istream;
	protected OutputStream ostream;

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceContent#getInputStream()
	 */
	public final InputStream getInputStream() throws IOException {
		return doGetInputStream();
	}

	protected abstract InputStream doGetInputStream() throws IOException;

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceContent#getOutputStream()
	 */
	public final OutputStream getOutputStream() throws IOException {
		return doGetOutputStream();
	}

	protected abstract OutputStream doGetOutputStream() throws IOException;

}
