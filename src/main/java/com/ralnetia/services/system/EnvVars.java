package com.ralnetia.services.system;

/**
 * Debug output of raw network data.
 */
public class EnvVars
{
    /**
     * Prints the bytes in hex to the console, 16 a line, each line led by its offset.
     */
    public static void printhex(byte[] data)
    {
        if (data == null)
            return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            if (i % 16 == 0)
            {
                if (line.length() > 0)
                    System.out.println(line);
                line.setLength(0);
                line.append(String.format("%08x ", i));
            }
            line.append(String.format(" %02x", data[i] & 0xFF));
        }
        if (line.length() > 0)
            System.out.println(line);
    }
}
