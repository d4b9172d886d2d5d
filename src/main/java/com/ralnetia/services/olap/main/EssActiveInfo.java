package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * The application and database a login has made active, and the access it has there.
 */
public class EssActiveInfo implements Serializable
{
    private String m_appName;
    private String m_dbName;
    private long m_accessRights;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssActiveInfo()
    {
    }

    public String getAppName()
    {
        return m_appName;
    }

    public String getDbName()
    {
        return m_dbName;
    }

    public long getAccessRights()
    {
        return m_accessRights;
    }
}
