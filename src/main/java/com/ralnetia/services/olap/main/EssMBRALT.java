package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A member and its alias in an alias table.
 */
public class EssMBRALT implements Serializable
{
    private String m_mbrName;
    private String m_altName;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssMBRALT()
    {
    }

    public EssMBRALT(String mbrName, String altName)
    {
        m_mbrName = mbrName;
        m_altName = altName;
    }

    public String getMbrName()
    {
        return m_mbrName;
    }

    public String getAltName()
    {
        return m_altName;
    }
}
