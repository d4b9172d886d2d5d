package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Locks that a user holds on a database: how many, since when, under which login.
 */
public class EssLOCKINFO implements Serializable
{
    private String m_userName;
    private long m_nLocks;
    private long m_time;
    private long m_loginId;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssLOCKINFO()
    {
    }

    public String getUserName()
    {
        return m_userName;
    }

    public long getNLocks()
    {
        return m_nLocks;
    }

    public long getTime()
    {
        return m_time;
    }

    public long getLoginId()
    {
        return m_loginId;
    }
}
