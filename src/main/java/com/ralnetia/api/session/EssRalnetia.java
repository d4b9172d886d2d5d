/*
 * Opens and closes a client's connection to the middle-tier server. signOn picks a TCP/IP or HTTP
 * plugin by the requested type and sends a sign-on call through it. It then stores the returned
 * session id on the plugin and keeps that plugin as the live sign-on. signOff sends a sign-off
 * call through the held plugin and then drops it, so isSignedOn only tells whether a plugin is
 * held.
 */
package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.domain.EssDomain;
import com.ralnetia.api.domain.IEssDomain;

import java.io.Serializable;
import java.util.Locale;

/**
 * The client API's entry object (IRalnetia.Home.create): one sign-on at a time.
 */
class EssRalnetia implements IRalnetia
{
    private final String m_version;
    /**
     * Null while signed off; set only after a sign-on call succeeds.
     */
    private EssOrbPlugin m_plugin;

    EssRalnetia(String version)
    {
        m_version = version;
    }

    public IEssDomain signOn(String userName, String password, String domainName, String server,
                             EEssOrbPluginType orbType, int port) throws EssException
    {
        EssOrbPlugin plugin;
        // Any other type, such as EMBEDDED, DIRECT or null, is refused before anything is sent.
        if (orbType == EEssOrbPluginType.TCPIP)
            plugin = new EssOrbPluginTcpip(server, port);
        else if (orbType == EEssOrbPluginType.HTTP)
            plugin = new EssOrbPluginHttp(server, port);
        else
            throw new EssException("The client API " + m_version + " cannot reach a server by " + orbType);
        // sign-on (1): domain, user, password, not an OLAP user, no service, client, one call a connection, locale
        Serializable[] sid = (Serializable[]) plugin.send(new Serializable[] { 1, domainName, userName, password, Boolean.FALSE,
                                                                               "", "Java", Boolean.FALSE, Locale.getDefault().toString() });
        // The reply is taken as an array whose first element is the session id.
        plugin.m_sessId = (String) sid[0];
        m_plugin = plugin;
        return new EssDomain(m_plugin, domainName, userName, password);
    }

    public void signOff() throws EssException
    {
        if (m_plugin == null)
            return;
        try
        {
            m_plugin.invoke(3);
        }
        finally
        {
            // Cleared even when the sign-off call throws, so the client counts as signed off
            // either way.
            m_plugin = null;
        }
    }

    public boolean isSignedOn()
    {
        return m_plugin != null;
    }
}
