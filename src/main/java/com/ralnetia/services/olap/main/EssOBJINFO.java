package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * An object of the server (outline, calc script, rules file, ...): its name and owner, size,
 * lock and when it was last changed.
 */
public class EssOBJINFO implements Serializable
{
    private String m_name;
    private int m_type;
    private String m_appName;
    private String m_dbName;
    private long m_fileSize;
    private boolean m_locked;
    private String m_user;
    private long m_timeStamp;
    private EssTIMERECORD m_timeModified;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssOBJINFO()
    {
    }

    public String getName()
    {
        return m_name;
    }

    public int getType()
    {
        return m_type;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public String getDbName()
    {
        return m_dbName;
    }

    public long getFileSize()
    {
        return m_fileSize;
    }

    public boolean getLocked()
    {
        return m_locked;
    }

    public String getUser()
    {
        return m_user;
    }

    public long getTimeStamp()
    {
        return m_timeStamp;
    }

    public EssTIMERECORD getTimeModified()
    {
        return m_timeModified;
    }
}
