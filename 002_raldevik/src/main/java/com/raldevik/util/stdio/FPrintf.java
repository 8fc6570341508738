/*
 * Collects formatted text in an in-memory StringBuffer through PrintBuf; end() prints the
 * accumulated text to the given PrintStream, then clears the buffer for reuse.
 */
package com.raldevik.util.stdio;

import java.io.PrintStream;

public class FPrintf extends PrintBuf {
    private PrintStream m_stream;
	
    public FPrintf(PrintStream stream) {
        super(new StringBuffer());	
        m_stream = stream;
    }

    public FPrintf(PrintStream stream, String format) {
        super (new StringBuffer(), format);
        m_stream = stream;
    }

    public PrintBuf end() {
        m_stream.print(toString());
        clear();
        return this;
    }
}
