package com.raldevik.util;

import java.util.Base64;

/**
 * Radix-64 (base64) text of bytes and back.
 */
public final class Radix64
{
    private Radix64()
    {
    }

    /**
     * Encodes the bytes as one line of radix-64 text.
     */
    public static String bytesToRadix64(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Decodes radix-64 text; white space is skipped.
     * @throws IllegalArgumentException if the text is not radix-64
     */
    public static byte[] radix64ToBytes(String text)
    {
        return Base64.getDecoder().decode(text.replaceAll("[ \t\r\n]", ""));
    }
}
