package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Access of a user to a database, and the filter that applies to the user there.
 */
public class EssUSERDB implements Serializable
{
    private String m_userName;
    private String m_appName;
    private String m_dbName;
    private long m_access;
    private long m_maxAccess;
    private String m_filterName;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssUSERDB()
    {
    }

    public EssUSERDB(String userName, String appName, String dbName, long access, long maxAccess,
                     String filterName)
    {
        m_userName = userName;
        m_appName = appName;
        m_dbName = dbName;
        m_access = access;
        m_maxAccess = maxAccess;
        m_filterName = filterName;
    }

    public long getAccess()
    {
        return m_access;
    }

    public long getMaxAccess()
    {
        return m_maxAccess;
    }
}
