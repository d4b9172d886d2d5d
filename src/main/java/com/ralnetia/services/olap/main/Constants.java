package com.ralnetia.services.olap.main;

/**
 * Process-wide settings and limits of the OLAP client code.
 *
 * Direct mode (the pure Java route over EssNetClient) is on from the start: the native route
 * needs a JNI library that cannot be had here, and classes whose static blocks call native
 * initFIDs test getDirectOnly() when they load.
 */
public class Constants
{
    /** API version of this client: 0x000MmR00 for release M.m.R, e.g. 0x00065000 is 6.5. */
    public static final int ESS_API_VERSION = 0x00093100;
    /** From this version on a struct token gives its size as an int instead of a short. */
    public static final int ESS_API_VERSION_700 = 0x00070000;
    public static final long ESS_API_VERSION_BECKETT = 0x00090000L;
    public static final int ESS_API_VERSION_CROMWELL = 0x00092000;
    public static final int ESS_API_VERSION_NONUNIQUENAME = 0x00093000;

    // Buffer lengths of names and texts, the terminating NUL included.
    public static final int ESS_MBRNAMELEN = 81;
    public static final int ESS_FTRNAMELEN = 81;
    public static final int ESS_ALIASNAMELEN = 81;
    public static final int ESS_SVRNAMELEN = 81;
    public static final int ESS_APPNAMELEN = 81;
    public static final int ESS_DBNAMELEN = 81;
    public static final int ESS_USERNAMELEN = 81;
    public static final int ESS_PASSWORDLEN = 101;
    public static final int ESS_DESCLEN = 81;
    public static final int ESS_OBJNAMELEN = 81;
    public static final int ESS_FILENAMELEN = 257;
    public static final int ESS_PATHLEN = 257;
    public static final int ESS_VARVALUELEN = 257;
    public static final int ESS_MBRCOMMENTLEN = 81;
    public static final int ESS_MBRCOMMENTEXLEN = 8193;

    /** Root folder of local application files (EssMAPIDir.SetPath); null until set. */
    public static String ARBORPATH = null;

    private static String s_encoding = "UTF-8";
    private static boolean s_directOnly = true;
    private static boolean s_debug = false;

    /**
     * @return  The client's encoding (setting system.i18n.encoding), UTF-8 unless set.
     */
    public static String getEncoding()
    {
        return s_encoding;
    }

    /**
     * Sets the client's encoding; null or empty keeps the present one.
     */
    public static void setEncoding(String encoding)
    {
        if (encoding != null && encoding.trim().length() > 0)
            s_encoding = encoding.trim();
    }

    /**
     * @return  True when the client runs with a native (non-Unicode) encoding, i.e. the encoding
     *          is not UTF-8.
     */
    public static boolean getIfNative()
    {
        return !"UTF-8".equalsIgnoreCase(s_encoding) && !"UTF8".equalsIgnoreCase(s_encoding);
    }

    /**
     * @return  True: this client speaks to Unicode OLAP servers (the locale handshake of a
     *          login is sent).
     */
    public static boolean ifdefAD_UTF8()
    {
        return true;
    }

    public static boolean getDirectOnly()
    {
        return s_directOnly;
    }

    public static void setDirectOnly(boolean directOnly)
    {
        s_directOnly = directOnly;
    }

    /**
     * @return  Name of the JNI library of the native route.
     */
    public static String getJNILibraryName()
    {
        return "ralnetiajni";
    }

    /**
     * @return  Size in bytes of a server "long" in the outline file format.
     */
    public static int sizeoflong()
    {
        return 4;
    }

    public static void setDebug()
    {
        s_debug = true;
    }

    public static boolean getDebug()
    {
        return s_debug;
    }
}
