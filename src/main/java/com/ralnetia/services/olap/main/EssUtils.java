package com.ralnetia.services.olap.main;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * String and file helpers of the OLAP client code.
 *
 * Strings go to the OLAP server either in UTF-8 or in a native code page: with bNative false
 * they are UTF-8; with bNative true they use the given charset, or Constants.getEncoding() when
 * none is given.
 */
public class EssUtils
{
    private static final byte[] UTF8_SIGNATURE = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    private static Charset charset(boolean bNative, String charset)
    {
        if (!bNative)
            return StandardCharsets.UTF_8;
        try
        {
            return Charset.forName((charset != null) ? charset : Constants.getEncoding());
        }
        catch (Exception e)
        {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * @return  The encoded string; null for a null string.
     */
    public static byte[] getBytes(String str, boolean bNative, String charset)
    {
        if (str == null)
            return null;
        return str.getBytes(charset(bNative, charset));
    }

    /**
     * @return  Length in bytes of the encoded string; 0 for a null string.
     */
    public static int getLength(String str, boolean bNative, String charset)
    {
        return (str == null) ? 0 : getBytes(str, bNative, charset).length;
    }

    /**
     * Decodes len bytes from off, all of them, NULs included.
     */
    public static String getString(byte[] bytes, int off, int len, boolean bNative, String charset)
    {
        return new String(bytes, off, len, charset(bNative, charset));
    }

    /**
     * Decodes a NUL-terminated buffer: the bytes before the first NUL, or all of them.
     *
     * @return  The string; null for a null buffer.
     */
    public static String getString(byte[] bytes, boolean bNative, String charset)
    {
        if (bytes == null)
            return null;
        int len = 0;
        while (len < bytes.length && bytes[len] != 0)
            len++;
        return getString(bytes, 0, len, bNative, charset);
    }

    /**
     * Encodes a string for sending as bytes.
     *
     * @param   bSignature  Whether the UTF-8 signature (EF BB BF) goes in front; it is put only
     *                      on UTF-8 bytes.
     * @param   bTerminate  Whether a NUL goes at the end.
     * @return  The bytes (a byte[]); null for a null string.
     */
    public static Serializable getBytesWithUTFSignature(String str, boolean bNative, String charset,
                                                        boolean bSignature, boolean bTerminate)
    {
        if (str == null)
            return null;
        byte[] text = getBytes(str, bNative, charset);
        int pre = (bSignature && charset(bNative, charset).equals(StandardCharsets.UTF_8)) ? UTF8_SIGNATURE.length : 0;
        byte[] bytes = new byte[pre + text.length + (bTerminate ? 1 : 0)];
        System.arraycopy(UTF8_SIGNATURE, 0, bytes, 0, pre);
        System.arraycopy(text, 0, bytes, pre, text.length);
        return bytes;
    }

    public static boolean fileExists(String fileName)
    {
        return fileName != null && new File(fileName).exists();
    }

    /**
     * Derives the key that stands for a password without carrying it: a 32-bit hash of the UTF-8
     * bytes of the password, seeded with the platform token.
     */
    public static long createPWKey(String password, short platformToken)
    {
        long key = platformToken & 0xFFFFL;
        for (byte b : password.getBytes(StandardCharsets.UTF_8))
            key = (key * 31 + (b & 0xFF)) & 0xFFFFFFFFL;
        return key;
    }
}
