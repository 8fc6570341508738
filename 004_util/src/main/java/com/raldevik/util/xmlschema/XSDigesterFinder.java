package com.raldevik.util.xmlschema;

import com.raldevik.util.DigestHelper;
import com.raldevik.util.text.TextManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The XSDigesterFinder resolves a URI through another finder and feeds
 * the bytes read from the resulting stream to a digester.
 */
public class XSDigesterFinder implements XSUriFinder
{
	// Digester created to process input stream
	DigestHelper m_digester ;
	// DataFinder used to resolve location
	XSUriFinder m_finder;

	private static TextManager errors = Package.errors;


	/**
	 * XSDigesterFinder constructor
	 * @param digester usrer created digestor to process input stream
	 * @param finder XSUriFinder to resolve a URI
	 */
	public XSDigesterFinder( DigestHelper digester, XSUriFinder finder )
	{
		m_digester = digester ;
		// A digester is required. A missing finder instead falls back to the factory default.
		if( m_digester == null )
			throw new IllegalArgumentException( errors.getText("XSDigester-Illegal-Exception") );

		m_finder = finder ;

		if( m_finder == null )
			m_finder = XSSchemaFactory.getDefaultUriFinder() ;
	}


	/**
	 * Declared for XSUriFinder inerface
	 * @see com.raldevik.util.xmlschema.XSUriFinder#getInputStream(String uri)
	 */
	public InputStream getInputStream( String uri )
			throws IOException
	{
		// Every byte the caller reads through the returned stream is added to the digest.
		return new DigestingStream( m_finder.getInputStream( uri ) ) ;
	}

	/**
	 * This method declared for XSUriFinder exension
	 * @see com.raldevik.util.xmlschema.XSUriFinder#getResource(java.lang.String)
	 */
	public XSUriResource getResource( String uri ) throws IOException
	{
		// The final URI and encoding pass through unchanged; only the stream is wrapped.
		XSUriResource resource = m_finder.getResource( uri ) ;
		return new XSUriResourceSimple( resource.getFinalURI(), resource.getEncoding(),
			new DigestingStream( resource.getInputStream() ) );
	}


	class DigestingStream extends InputStream
	{
		InputStream m_strm ;
		byte [] m_buf;

		DigestingStream( InputStream strm )
		{
			m_strm = strm ;
			// This one-byte buffer is reused by read() so that a single byte does not allocate an
			// array each time.
			m_buf = new byte[1];
		}

		public int read() throws IOException
		{
			int rval = m_strm.read() ;
			// -1 marks the end of the stream and is not digested.
			if( rval >= 0 )
			{
				m_buf[0] = (byte)rval;
				m_digester.addData( m_buf ) ;
			}
			return rval ;
		}

		public int read(byte[] bytes) throws IOException
		{
			int rval = m_strm.read( bytes );
			if( rval > 0 )
				m_digester.addData( bytes, 0, rval ) ;
			return rval ;
		}

		public int read(byte[] bytes, int off, int len) throws IOException
		{
			int rval = m_strm.read( bytes, off, len );
			if( rval > 0 )
				m_digester.addData( bytes, off, rval ) ;
			return rval ;
		}

		public long skip(long l) throws IOException
		{
			// Skipped bytes bypass the digester, so the digest covers only bytes that were read.
			return m_strm.skip(l) ;
		}

		public int available() throws IOException
		{
			return m_strm.available();
		}

		public void close() throws IOException
		{
			m_strm.close() ;
		}

		public synchronized void mark(int i)
		{
			m_strm.mark(i);
		}

		/**
		 * Resetting would re-read bytes already digested, so reset always fails and markSupported
		 * reports false.
		 */
		public synchronized void reset() throws IOException
		{
			throw new IOException( errors.getText("XSDigester-IOException") );
		}

		public boolean markSupported()
		{
			return false;
		}
	}
}
