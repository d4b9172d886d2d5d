package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A request that ran on a database: its kind, the user, when it started and ended.
 */
public class EssDBREQINFO implements Serializable
{
    private short m_dbReqType;
    private String m_user;
    private EssTIMERECORD m_startTimeRec;
    private EssTIMERECORD m_endTimeRec;
    private long m_dbReqFlags;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssDBREQINFO()
    {
    }

    public short getDbReqType()
    {
        return m_dbReqType;
    }

    public String getUser()
    {
        return m_user;
    }

    public EssTIMERECORD getStartTimeRec()
    {
        return m_startTimeRec;
    }

    public EssTIMERECORD getEndTimeRec()
    {
        return m_endTimeRec;
    }

    public long getDbReqFlags()
    {
        return m_dbReqFlags;
    }
}
