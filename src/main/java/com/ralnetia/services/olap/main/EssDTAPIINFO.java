/*
 * A mutable bean holding the connection details for a drill-through data source, filled through
 * setters. All four strings start as null and inputOption starts at 0 until set. The setters store
 * what they are given without checking it.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * How to reach a drill-through data source: the source, the drill-through server (HisName), the
 * user and password, and whether to prompt for them.
 */
public class EssDTAPIINFO implements Serializable
{
    private String m_datasource;
    private String m_hisName;
    private String m_username;
    private String m_password;
    /**
     * A short code that this class does not interpret; it is stored and returned unchanged.
     */
    private short m_inputOption;

    public EssDTAPIINFO()
    {
    }

    public String getDatasource()
    {
        return m_datasource;
    }

    public void setDatasource(String datasource)
    {
        m_datasource = datasource;
    }

    public String getHisName()
    {
        return m_hisName;
    }

    public void setHisName(String hisName)
    {
        m_hisName = hisName;
    }

    public String getUsername()
    {
        return m_username;
    }

    public void setUsername(String username)
    {
        m_username = username;
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String password)
    {
        m_password = password;
    }

    public short getInputOption()
    {
        return m_inputOption;
    }

    public void setInputOption(short inputOption)
    {
        m_inputOption = inputOption;
    }
}
