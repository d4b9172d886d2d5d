package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Access of a user to an application.
 */
public class EssUSERAPP implements Serializable
{
    private String m_userName;
    private String m_appName;
    private long m_access;
    private long m_maxAccess;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssUSERAPP()
    {
    }

    public EssUSERAPP(String userName, String appName, long access, long maxAccess)
    {
        m_userName = userName;
        m_appName = appName;
        m_access = access;
        m_maxAccess = maxAccess;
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
