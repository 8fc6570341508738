/*
 * Contract for a source that writes its content into a caller-supplied OutputStream.
 */
package com.raldevik.util;

import java.io.IOException;
import java.io.OutputStream;

public interface CopyingInputStream {
    void copyToStream(OutputStream os) throws IOException;
}
