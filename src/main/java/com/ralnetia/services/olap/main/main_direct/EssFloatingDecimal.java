package com.ralnetia.services.olap.main.main_direct;

/**
 * Reads numbers written as text in the Java format (e.g. "-1234.5", "1.2E3") straight from the
 * bytes of a report.
 */
public class EssFloatingDecimal
{
    /**
     * @return  The number that the len ASCII bytes from off spell.
     * @throws NumberFormatException  The bytes are not a number.
     */
    public static double essReadJavaFormatByteArray(byte[] buf, int off, int len)
    {
        return Double.parseDouble(new String(buf, off, len, java.nio.charset.StandardCharsets.US_ASCII).trim());
    }
}
