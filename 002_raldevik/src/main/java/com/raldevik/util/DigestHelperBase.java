package com.raldevik.util;

/**
 * Provides a common implementation for adding data to a message digest when a
 * pattern should be excluded.
 */
public abstract class DigestHelperBase {

    protected abstract void addDataInternal(byte[] data);

    protected abstract void addDataInternal(byte[] data, int offset, int length);

    private byte[] m_excludePattern;
    
    /**
     * Number of pattern bytes matched at the very end of the last offset buffer and still withheld
     * from the digest; 0 when none is pending.
     */
    private int m_remainder;
    
    protected String m_digestValue;
    
    /**
     * Sets the pattern to exclude from the digest.
     * @param sig the pattern; set to null to not exclude any data from the
     * digest.
     */
    public void setExcludePattern(byte[] sig) {
        m_excludePattern = sig;
    }
    
    /**
     * Adds data to the digest. 
     * @param b data to add
     */
    public void addData(byte[] b) {
        // Any added data invalidates the cached digest string.
        m_digestValue = null;
        if (m_excludePattern != null) {
            // The whole-array form cannot continue a pending match, so bytes held from an earlier
            // offset call are hashed as ordinary data first.
            addRemainder();
            int last = 0;
            while (last < b.length) {
                int next = ObjectUtil.byteArrayIndexOf(b, m_excludePattern, 
                        last, -1);
                // A match running past the end counts as no match, so this form never holds bytes
                // back.
                if (next == -1 || next > b.length - m_excludePattern.length) {
                    addDataInternal(b, last, b.length - last);
                    return;
                }
                addDataInternal(b, last, next - last);
                // Matched pattern bytes are skipped and never hashed.
                last = next + m_excludePattern.length;
            }
        } else {
            addDataInternal(b);
        }
    }
    
    /**
     * Adds data to the digest.
     * @param b array containing the data.
     * @param off offset of the first byte
     * @param len number of bytes to add
     */    
    public void addData(byte[] b, int off, int len) {
        m_digestValue = null;
        if (m_excludePattern != null) {
            int last = off;
            int maxi = off + len;
            // check to see if we need to continue trying to match the last
            // fragment of the pattern from when we were fed buffers
            if (m_remainder > 0) {
                // The buffer must start with the rest of the pattern, from position m_remainder
                // on.
                if (ObjectUtil.byteArrayStartsWith(b, m_excludePattern, 
                        last, maxi, m_remainder)) {
                    // Buffer too short to finish the match: keep withholding it and grow the
                    // count.
                    if (len < m_excludePattern.length - m_remainder) {
                        m_remainder += len;
                        return;
                    }
                    last += m_excludePattern.length - m_remainder;
                    m_remainder = 0;
                } else {
                    // although we had a fragment, it does not match, so add it
                    addRemainder();
                }
            }
            int next;
            while (last < maxi) {
                next = ObjectUtil.byteArrayIndexOf(b, m_excludePattern, 
                        last, maxi);
                if (next == -1) {
                    addDataInternal(b, last, maxi - last);
                    return;
                }
                addDataInternal(b, last, next - last);
                last = next + m_excludePattern.length;
                // The match starts in this buffer but ends beyond it. Example: pattern length 4,
                // maxi 10, next 8 gives m_remainder 2 and last 12, which ends the loop.
                if (next > maxi - m_excludePattern.length) {
                    // save the remainder of the buffer in case we need to
                    // try to match against it when the next one comes along
                    m_remainder = maxi - next;
                }
            }
        } else {
            addDataInternal(b, off, len);
        }
    }
    
    protected void addRemainder() {
        if (m_remainder > 0) {
            // The held bytes equal the pattern prefix, so the pattern supplies them.
            addDataInternal(m_excludePattern, 0, m_remainder);
            m_remainder = 0;
        }
    }    
}
