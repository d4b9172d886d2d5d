package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A substitution variable, on the server or on one of its applications or databases.
 */
public class EssVARIABLE implements Serializable
{
    private String m_server;
    private String m_appName;
    private String m_dbName;
    private String m_varName;
    private String m_varValue;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssVARIABLE()
    {
    }

    public EssVARIABLE(String server, String appName, String dbName, String varName, String varValue)
    {
        m_server = server;
        m_appName = appName;
        m_dbName = dbName;
        m_varName = varName;
        m_varValue = varValue;
    }

    public String getServer()
    {
        return m_server;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public String getDbName()
    {
        return m_dbName;
    }

    public String getVarName()
    {
        return m_varName;
    }

    public String getVarValue()
    {
        return m_varValue;
    }
}
