package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A custom function: name, syntax, description, and whether it is kept per group and secured.
 */
public class EssUDFList implements Serializable
{
    private String m_name;
    private String m_syntax;
    private String m_description;
    private boolean m_groupSec;
    private boolean m_globalSec;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssUDFList()
    {
    }

    public EssUDFList(String name, String syntax, String description, boolean groupSec, boolean globalSec)
    {
        m_name = name;
        m_syntax = syntax;
        m_description = description;
        m_groupSec = groupSec;
        m_globalSec = globalSec;
    }

    public String getName()
    {
        return m_name;
    }

    public String getSyntax()
    {
        return m_syntax;
    }

    public String getDescription()
    {
        return m_description;
    }

    public boolean getGroupSec()
    {
        return m_groupSec;
    }

    public boolean getGlobalSec()
    {
        return m_globalSec;
    }
}
