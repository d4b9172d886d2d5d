package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;

/**
 * Entry to the OLAP middle-tier server for a client.
 */
public interface IRalnetia
{
    /**
     * How a client reaches the server (the ORB plugin). DIRECT is the server's own plugin that
     * runs the calls in process.
     */
    public static enum EEssOrbPluginType
    {
        TCPIP, HTTP, EMBEDDED, CORBA, EJB, DIRECT;

        /**
         * @param type  0 TCPIP, 1 HTTP, 2 EMBEDDED, 3 CORBA, 4 EJB, 5 DIRECT
         */
        public static EEssOrbPluginType sm_fromInt(int type) throws EssException
        {
            if (type < 0 || type >= values().length)
                throw new EssException("Invalid ORB plugin type " + type);
            return values()[type];
        }

        /**
         * @param type  The name of the type in any case, e.g. "Direct".
         */
        public static EEssOrbPluginType sm_fromString(String type) throws EssException
        {
            for (EEssOrbPluginType t : values())
                if (t.name().equalsIgnoreCase(type))
                    return t;
            throw new EssException("Invalid ORB plugin type " + type);
        }
    }
}
