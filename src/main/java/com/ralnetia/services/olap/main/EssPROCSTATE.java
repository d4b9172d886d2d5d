package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * State of a process running on the server (0 when it has ended).
 */
public class EssPROCSTATE implements Serializable
{
    private short m_state;

    public EssPROCSTATE()
    {
    }

    public short getState()
    {
        return m_state;
    }

    public void setState(short state)
    {
        m_state = state;
    }
}
