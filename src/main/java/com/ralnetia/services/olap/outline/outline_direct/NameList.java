package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * A generation or level name of a dimension.
 */
class NameList implements Serializable
{
    private String m_szName;
    private boolean m_bGen;
    private int m_iGenOrLevel;

    NameList(String szName, boolean bGen, int iGenOrLevel)
    {
        m_szName = szName;
        m_bGen = bGen;
        m_iGenOrLevel = iGenOrLevel;
    }

    String getName()
    {
        return m_szName;
    }

    /**
     * @return  True for a generation name, false for a level name.
     */
    boolean getIfGen()
    {
        return m_bGen;
    }

    int getGenOrLevel()
    {
        return m_iGenOrLevel;
    }
}
