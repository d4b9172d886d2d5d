package com.ralnetia.api.base;

import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * Name helpers shared by the client API and the server.
 */
public class EssObject
{
    /**
     * Splits a string at each of the delimiter characters; empty parts are dropped.
     * For example "srv/app/db" with "/" gives {"srv", "app", "db"}; null gives an empty array.
     */
    public static String[] convStrToStrArr(String i_str, String i_delim)
    {
        if (i_str == null)
            return new String[0];
        StringTokenizer st = new StringTokenizer(i_str, i_delim);
        String[] parts = new String[st.countTokens()];
        for (int i = 0; i < parts.length; i++)
            parts[i] = st.nextToken();
        return parts;
    }

    /**
     * Resolves "localhost" (or an empty name) to the host name of this machine, so that a server
     * entered either way is found under one name. Other names come back as they are, and so does
     * "localhost" when this machine's name cannot be found.
     */
    public static String getFinalHostName(String i_hostName)
    {
        if (isNameSpecified(i_hostName) && !i_hostName.trim().equalsIgnoreCase("localhost"))
            return i_hostName;
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            return "localhost";
        }
    }

    /**
     * True when the name holds something other than blanks.
     */
    public static boolean isNameSpecified(String i_name)
    {
        return i_name != null && i_name.trim().length() > 0;
    }
}
