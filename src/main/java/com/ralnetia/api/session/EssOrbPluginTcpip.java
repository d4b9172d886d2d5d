package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;

import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * Client plugin over TCP/IP: each call is one connection to the server (RalnetiaEnterprise of
 * plugins.tcpip), the call's Serializable[] written with an ObjectOutputStream and the result, or
 * the server's exception, read back.
 */
public class EssOrbPluginTcpip extends EssOrbPlugin
{
    private final String m_host;
    private final int m_port;

    public EssOrbPluginTcpip(String host, int port)
    {
        m_host = host;
        m_port = port;
    }

    public Serializable invokeMethod(Serializable data[]) throws EssException
    {
        try (Socket s = new Socket(m_host, m_port))
        {
            // one write a call: the server's HTTP listener takes what has arrived as the whole call
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.writeObject(data);
            out.flush();
            return (Serializable) new ObjectInputStream(s.getInputStream()).readObject();
        }
        catch (Exception e)
        {
            throw new EssException("Cannot reach the server " + m_host + ":" + m_port + ": " + e.getMessage());
        }
    }
}
