package com.raldevik.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Eager version of BufferedInputStream, fully loads the entire stream.
 * This is often necessary to prevent having to reference a file
 * that no longer exists, for any number of reasons (example: Windows
 * will not allow deletion or access to a file that has an open FileInputStream).
 */
public class FullyBufferedInputStream
    extends FilterInputStream
{
    public FullyBufferedInputStream (InputStream target)
        throws IOException
    {
        super (bufferTarget(target));
    }

    /**
     * Reads the whole target into memory and closes it, even when reading fails. available() only
     * sizes the first buffer, so a return of 0 still works.
     */
    private static InputStream bufferTarget (InputStream target)
        throws IOException
    {
        try {
            // IMPL: pass current->available bytes to avoid unnecessary resizing
            int size = target.available();
            ByteOutputStream buffer = new ByteOutputStream (size);
            ByteOutputStream.copyToStream (target, buffer);
            return buffer.getInputStream();
        }
        finally {
            target.close();
        }
    }

    /**
     * A null stream gives null. An IOException is rethrown unchecked with its message and cause,
     * so callers need no throws clause.
     */
    public static InputStream bufferStream (InputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            return new FullyBufferedInputStream (stream);
        }
        catch (IOException ex) {
            throw new RuntimeException (ex.getMessage(), ex);
        }
    }

} // class FullyBufferedInputStream
