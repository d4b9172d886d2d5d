package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Where a custom macro is kept (the application, or none for the server) and its expansion.
 */
public class EssUDMImplInfo implements Serializable
{
    private String m_appName;
    private String m_syntax;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssUDMImplInfo()
    {
    }

    public EssUDMImplInfo(String appName, String syntax)
    {
        m_appName = appName;
        m_syntax = syntax;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public String getSyntax()
    {
        return m_syntax;
    }
}
