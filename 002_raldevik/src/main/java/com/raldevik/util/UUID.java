/*
 * Sixteen bytes filled by UUIDGenerator, marked as version 1 and printed as hex.
 */
package com.raldevik.util;

/**
 * A time-based (version 1) UUID, made by UUIDGenerator.
 */
public class UUID
{
    private final byte[] mId = new byte[16];

    public UUID()
    {
        UUIDGenerator.getInstance().generateTimeBasedUUID(mId);
        // Setting the high nibble of byte 6 to 1 marks version 1, and the top bits 10 in byte 8
        // mark the RFC 4122 variant.
        mId[6] = (byte) ((mId[6] & 0x0F) | 0x10);
        mId[8] = (byte) ((mId[8] & 0x3F) | 0x80);
    }

    /**
     * The canonical 8-4-4-4-12 lower-case hex form.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder(36);
        for (int i = 0; i < mId.length; ++i) {
            // Dashes before bytes 4, 6, 8 and 10 give groups of 8-4-4-4-12 hex digits.
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                sb.append('-');
            }
            // A byte is signed, so the shift is masked: (byte) 0xAB >> 4 is -6, and -6 & 0x0F
            // gives the digit a.
            sb.append(Character.forDigit((mId[i] >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(mId[i] & 0x0F, 16));
        }
        return sb.toString();
    }
}
