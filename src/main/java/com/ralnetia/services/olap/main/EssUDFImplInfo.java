package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Where a custom function is kept (the application, or none for the server), its
 * implementing specification and its number of arguments.
 */
public class EssUDFImplInfo implements Serializable
{
    private String m_appName;
    private String m_syntax;
    private short m_numArgs;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssUDFImplInfo()
    {
    }

    public EssUDFImplInfo(String appName, String syntax, short numArgs)
    {
        m_appName = appName;
        m_syntax = syntax;
        m_numArgs = numArgs;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public String getSyntax()
    {
        return m_syntax;
    }

    public short getNumArgs()
    {
        return m_numArgs;
    }
}
