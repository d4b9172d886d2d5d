package com.ralnetia.services.olap.server.misc;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts a password for a login when the OLAP server asks for an encrypted one (the login
 * handshake, request 10075, answers true). The scheme is this project's own and can be reversed:
 * each byte of the UTF-8 password is combined by exclusive or with a key byte that depends on its
 * position, and written as two upper-case hexadecimal digits, so the result is printable text.
 */
public class ShrSec
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Writes the encrypted password into buf, as many whole characters as fit.
     *
     * @return  Number of bytes written.
     */
    public int EssEncrypt(String password, byte[] buf)
    {
        byte[] plain = password.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(plain.length, buf.length / 2);
        for (int i = 0; i < n; i++)
        {
            int b = (plain[i] ^ key(i)) & 0xFF;
            buf[2 * i] = (byte) HEX[b >> 4];
            buf[2 * i + 1] = (byte) HEX[b & 0x0F];
        }
        return 2 * n;
    }

    private static int key(int pos)
    {
        return (0x5A + 31 * pos) & 0xFF;
    }
}
