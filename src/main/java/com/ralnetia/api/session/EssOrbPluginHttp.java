package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client plugin over HTTP: each call is a POST to /RalnetiaEnterprise of the server (the servlet
 * of plugins.http, or the TCP/IP server's HTTP listener) carrying the call's Serializable[]; the
 * reply body is the result or the server's exception.
 */
public class EssOrbPluginHttp extends EssOrbPlugin
{
    private final String m_url;

    public EssOrbPluginHttp(String host, int port)
    {
        m_url = "http://" + host + ":" + port + "/RalnetiaEnterprise";
    }

    public Serializable invokeMethod(Serializable data[]) throws EssException
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(m_url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream()))
            {
                out.writeObject(data);
            }
            try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream()))
            {
                return (Serializable) in.readObject();
            }
        }
        catch (Exception e)
        {
            throw new EssException("Cannot reach the server " + m_url + ": " + e.getMessage());
        }
    }
}
