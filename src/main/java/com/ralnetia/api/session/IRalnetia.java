package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.domain.IEssDomain;

/**
 * Entry to the OLAP middle-tier server for a client.
 */
public interface IRalnetia
{
    /**
     * Makes the client API's entry object.
     */
    public static class Home
    {
        /**
         * @param version  Version of the API the caller was written for.
         */
        public static IRalnetia create(String version) throws EssException
        {
            return new EssRalnetia(version);
        }
    }

    /**
     * Signs a user of the domain store on to the middle-tier server.
     *
     * @param server   Host of the middle-tier server.
     * @param orbType  How to reach it: TCPIP or HTTP.
     * @param port     Its port.
     * @return  The domain signed on to.
     */
    IEssDomain signOn(String userName, String password, String domainName, String server, EEssOrbPluginType orbType,
                      int port) throws EssException;

    void signOff() throws EssException;

    boolean isSignedOn();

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
