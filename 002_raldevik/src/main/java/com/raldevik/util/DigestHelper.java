package com.raldevik.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calls MessageDigest with utility methods and provides digest-building methods.
 */
public class DigestHelper extends DigestHelperBase {
    private static boolean _apDoNotTranslate;
    /**
     * One digester per instance. It is fed by addDataInternal and finalized at most once, in
     * getDigestValue.
     */
    private MessageDigest m_digester;


    public DigestHelper() {
        try {
            // "SHA" is the standard alias for SHA-1. A missing algorithm becomes an unchecked
            // SecurityException carrying only the message.
            m_digester = MessageDigest.getInstance("SHA"); // SHA-1
        } catch (NoSuchAlgorithmException complain) {
            throw new SecurityException(complain.getMessage());
        }
    }


    /**
     * Adds <code>b</code> as input to the digest build.  (The SHA signature will include these bytes.)
     */
    protected void addDataInternal(byte[] b) {
        m_digester.update(b);
    }
    protected void addDataInternal(byte[] b, int off, int len) {
        m_digester.update(b, off, len);
    }


    /**
     * Returns the <code>digestValue</code> for this <code>DigestHelper</code>.
     * The <code>digestValue</code> is a radix-64 <tt>SHA</tt> digest signature value
     * based on all data added as input; it is computed once and then cached.
     * @return String the digest value
     */
    public String getDigestValue() {
        // Cached, so data added after the first call never changes the returned value.
        if (m_digestValue == null) {
            // Must come before digest(), which finalizes and resets the digester.
            addRemainder();
            m_digestValue = Radix64.bytesToRadix64(m_digester.digest());
        }
        return m_digestValue;
    }


    /**
     * Returns a radix-64 encoded String representing the SHA digest signature
     * of the supplied <code>byte[]</code>.
     * @param bytes the <code>byte[]</code> to be digested
     * @return String the <code>digestValue</code> for <code>bytes</code>
     */
    public static String digest(byte[] bytes) {
        // Null is treated as an empty array and gives the digest of zero bytes.
        if (bytes ==  null) bytes = new byte[0];
        return digest(bytes, 0, bytes.length);
    }


    /**
     * Creates a digest value from a contiguous chunk of bytes in <code>byte[] data</code>,
     * offset by <code>offset</code> bytes, continuing
     * for <code>length</code> bytes, returning the radix-64 encoded String
     * representing the SHA digest signature of the supplied <code>byte[]</code>.
     * @return String the <code>digestValue</code> for <code>data</code>
     */
    public static String digest(byte[] data, int offset, int length) {
        // offset and length must still lie within data, or MessageDigest.update rejects them.
        if (data == null) data = new byte[0];
        try {
            // A fresh MessageDigest per call, so the static methods share no state between calls.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(data, offset, length);
            return Radix64.bytesToRadix64(md.digest());
        } catch (NoSuchAlgorithmException complain) {
            throw new SecurityException(complain.getMessage());
        }
    }


    /**
     * Creates a digest value from the characters of <code>String text</code>,
     * encoded as UTF8, returning the radix-64 encoded String
     * representing the SHA digest signature.
     * @return String the <code>digestValue</code> for <code>text</code>
     */
    public static String digest(String text) {
        // Null digests the same as "".
        if (text ==  null)  text = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] bytes = StringUtil.getUTF8Bytes(text);
            md.update(bytes);
            return Radix64.bytesToRadix64(md.digest());
        } catch (NoSuchAlgorithmException complain) {
            throw new SecurityException(complain.getMessage());
        }
    }


    /**
     * Creates a digest value from a sequence of Strings, in the specified order,
     * all within the context of a single digest context, as if a 
     * concatenation operation was carried out on the sequence.
     * Each <code>String</code> is encoded as UTF8.  A terminator
     * is inserted between <code>String</code> elements (and after the last one if
     * <code>terminateLast</code> is set), thereby protecting
     * against potentially "forged" digest values.  An example:<pre>
     * 
     * digestValue = DigestHelper.digest(new String[] {"dog", "house"}, "\0", true)
     * 
     * is equivalent to:
     * 
     * digestValue = DigestHelper.digest("dog" + "\0" + "house\0")
     * </pre>
     * The advantage of this idiom being that no extra
     * surrounding string "glue" must be allocated.
     * @return String the <code>digestValue</code> for the concatenation of all <code>String</code> inputs
     */
    public static String digest(String[] textRay, String terminator, boolean terminateLast) {
        try {
            // A null terminator means plain concatenation, so {"ab","c"} and {"a","bc"} then give
            // the same digest.
            byte[] termBytes = (terminator == null) ? null
                        : StringUtil.getUTF8Bytes(terminator);
            MessageDigest md = MessageDigest.getInstance("SHA");
            // textRay must be non-null. An empty array digests no bytes at all.
            int numStrs =  textRay.length;
            int lastStr = numStrs - 1;
            for (int i = 0;  i < numStrs;  i++) {
                // Null elements digest as "", so {null} and {""} match.
                String s  =  textRay[i] == null ? ""  :  textRay[i];
                byte[] bytes = StringUtil.getUTF8Bytes(s);
                md.update(bytes);
                // With "\0", {"a","b"} digests "a\0b" when terminateLast is false and "a\0b\0"
                // when it is true.
                if ((termBytes != null) && (terminateLast || i < lastStr)) {
                    md.update(termBytes);
                }
            }
            return Radix64.bytesToRadix64(md.digest());
        } catch (NoSuchAlgorithmException complaint) {
            throw new SecurityException(complaint.getMessage());
        }
    }
    /**
     * A NUL terminator follows every element, including the last.
     */
    public static String digest(String[] textRay) { return digest(textRay, "\0", true); }
}
